/*
 * Runs the board screen of a puzzle game. onCreate loads every level's star records from private
 * preferences into the shared Singleton, wires four buttons to the GameView's Game, and loads the
 * current puzzle. Newg is opened for a result: code 1 reloads the puzzle, and any other code
 * restores the level saved at the tap. submitLeader writes the records back under the same keys
 * and submits their sum.
 */
package com.dalmelia.cjanggi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import leaderboard.LeaderboardClient;

/**
 * The board screen: the GameView, its buttons and the status text.
 */
public class JanggiActivity extends Activity {
	GameView gameView;
	Game game;
	Singleton sing;
	Button undob;
	TextView status;
	int sun0;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sing=Singleton.CreateInstance();
		prefs=getPreferences(MODE_PRIVATE);
		// Keys are "r" + level + "-" + index, the same keys submitLeader writes; a puzzle with no
		// key reads as 0 stars.
		for(int k=0;k<5;k++)for(int j=0;j<sing.pbCount;j++)sing.chkf1[k][j]=prefs.getInt("r"+k+"-"+j,0);
		setContentView(R.layout.main);
		gameView=findViewById(R.id.gameView);
		game=gameView.game;
		undob=findViewById(R.id.undo);
		status=findViewById(R.id.status);
		findViewById(R.id.newg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saved so that a return from Newg with any result code other than 1 puts the
				// level back.
				sun0=sing.sun;
				startActivityForResult(new Intent(JanggiActivity.this,Newg.class),1);
			}
		});
		undob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only on Han's turn, while the computer is idle: Han's move and Cho's reply.
				if(game.gamesf==Game.STATE.HANR||game.gamesf==Game.STATE.HANM)game.back(2);
			}
		});
		findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				game.expan();
				// expan turns the board and its history over, and exchf records which way up it
				// now is.
				game.exchf=!game.exchf;
				gameView.drawf=true;
			}
		});
		findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newPuzzle();
				// newPuzzle runs first, so the computer then plays from the puzzle's start
				// position.
				gameView.complay[0]=true;
			}
		});
		newPuzzle();
	}

	void newPuzzle(){
		gameView.winf=false;
		game.showf=false;// a computer move still sliding is dropped
		game.soundf=sing.soundf;
		game.exchf=true;// the puzzle files have Han at the bottom
		game.NewGame();
		// Undo stays off until a move has been made.
		bute(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1)newPuzzle();
		else sing.sun=sun0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gameView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.pause();
	}

	void textu(){
		// Move count is level/(pbCount/100)*2+5, so with pbCount 100: level 0 gives 5 moves and
		// level 2 gives 9; histn starts at 1, so histn-1 counts the moves made.
		String s=getString(R.string.status,(sing.sun/(sing.pbCount/100)*2+5)+" "+getString(R.string.move),
				sing.snum+1,game.histn-1);
		status.setText(gameView.winf?s+getString(R.string.solved):s);
	}

	void bute(boolean f){
		undob.setEnabled(f);
	}

	// Runs on the render thread after a record improves.
	void submitLeader(){
		SharedPreferences.Editor ed=prefs.edit();
		int total=0;
		for(int k=0;k<5;k++)for(int j=0;j<sing.pbCount;j++){
			ed.putInt("r"+k+"-"+j,sing.chkf1[k][j]);
			total+=sing.chkf1[k][j];
		}
		// apply writes asynchronously, so the render thread does not wait for storage.
		ed.apply();
		LeaderboardClient.submitScore("stars",total);
	}
}
