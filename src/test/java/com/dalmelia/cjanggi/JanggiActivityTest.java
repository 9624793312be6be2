/*
 * Drives the board screen the way a player would, using Host: taps, button clicks, Newg choices
 * and single render-loop steps. Each test checks the board, the turn state, the status text, the
 * sound and the stored stars. Most tests launch with no render thread and step the loop
 * themselves; one test starts the real thread with a surface.
 */
package com.dalmelia.cjanggi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.RatingBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** What a player does on the board screen. Puzzle 1 of level 0 has Han's chariot at column 3, row 1. */
@RunWith(RobolectricTestRunner.class)
public class JanggiActivityTest {
	JanggiActivity a;
	GameView v;
	Game g;

	@Before
	public void newProcess() {
		// With no shared instance, the next launch builds a new one and reloads the records from
		// preferences, as a fresh process would.
		Singleton.instance = null;
	}

	void launch() {
		a = Host.launch();
		v = a.gameView;
		g = v.game;
	}

	/**
	 * Coordinates are column, then row, as Host.tap takes them; the step lets the render loop act
	 * on the move.
	 */
	void move(int c1, int r1, int c2, int r2) {
		Host.tap(v, c1, r1);
		Host.tap(v, c2, r2);
		Host.step(v, 0.1f);
	}

	/**
	 * Rows are cloned so that later moves cannot change the snapshot.
	 */
	static int[][] copy(int[][] pan) {
		int[][] c = new int[pan.length][];
		for (int i = 0; i < pan.length; i++) c[i] = pan[i].clone();
		return c;
	}

	@Test
	public void startShowsThePuzzleWhileTheRenderLoopRuns() throws Exception {
		ActivityController<JanggiActivity> c = Host.start();
		v = c.get().gameView;
		// Waits up to about 5 seconds for the render thread to create the background.
		for (int i = 0; i < 500 && v.backb == null; i++) Thread.sleep(10);
		assertNotNull(v.backb);
		assertEquals(GameView.SCREEN.GAME, v.scnf);
		assertEquals(2, v.game.pan[1][3]);
		assertEquals(11, v.game.pan[2][5]);
		assertTrue((c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		c.pause();
		// Pausing stops the render thread.
		assertFalse(v.renderThread.isAlive());
		Host.idle();
		// idle runs the status update posted to the UI thread; level 0 gives 0*2+5 = 5 moves.
		assertEquals("5 moves, puzzle 1, moves made 0", c.get().status.getText().toString());
	}

	@Test
	public void tapsSelectPlayAndCancel() {
		launch();
		Host.tap(v, 3, 1);
		assertEquals(Game.STATE.HANM, g.gamesf);
		Host.tap(v, 8, 9);// no destination: cancelled
		assertEquals(Game.STATE.HANR, g.gamesf);
		Host.tap(v, 3, 1);
		Host.tap(v, 2, 1);// another of Han's pieces: selected instead
		// moves holds the selected square, column first.
		assertArrayEquals(new int[]{2, 1}, g.moves);
		move(3, 1, 3, 0);
		assertEquals(2, g.pan[0][3]);
		assertEquals(0, g.pan[1][3]);
		assertArrayEquals(new int[]{3, 0}, g.lmove);
		// After Han's move it is Cho's turn, and undo becomes available.
		assertEquals(Game.STATE.CHOR, g.gamesf);
		assertTrue(a.undob.isEnabled());
		assertEquals("5 moves, puzzle 1, moves made 1", a.status.getText().toString());
	}

	@Test
	public void newgLoadsTheChosenPuzzleAndBackChangesNothing() {
		launch();
		a.sing.chkf1[2][2] = 3;
		move(3, 1, 3, 0);
		// Steps until Cho's reply is sliding, which loading a new puzzle must drop.
		for (int i = 0; i < 10 && !g.showf; i++) Host.step(v, 0.1f);// Cho's reply slides
		Newg n = Host.choose(a, 2, 3, false);
		Host.step(v, 1.5f);
		Host.step(v, 1.5f);
		assertEquals(11, g.pan[1][5]);// puzzle 3 of 9-1.dat
		assertEquals(1, g.pan[7][3]);
		RatingBar stars = n.adapter.getView(2, null, n.list).findViewById(R.id.ratingBar1);
		assertEquals(3, stars.getRating(), 0);
		// Level 2 gives 2*2+5 = 9 moves.
		assertEquals("9 moves, puzzle 3, moves made 0", a.status.getText().toString());
		int[][] before = copy(g.pan);
		// Back after choosing level 4 leaves the result code other than 1, so sun is restored to 2
		// and the board is unchanged.
		Host.choose(a, 4, 0, false);
		assertEquals(2, a.sing.sun);
		assertArrayEquals(before, g.pan);
	}

	@Test
	public void soundFollowsTheCheckBox() {
		launch();
		// The sounds the SoundPool shadow records as played.
		List<?> played = ReflectionHelpers.getField(Shadow.extract(v.soundPool), "playedSounds");
		Host.choose(a, 0, 1, true);
		move(3, 1, 3, 0);
		assertEquals(1, played.size());
		Host.choose(a, 0, 1, false);
		move(3, 1, 3, 0);
		// The count stays at 1 because the cleared check box silences the second move.
		assertEquals(1, played.size());
	}

	@Test
	public void choEscapesCheckAndTakesAHangingPiece() {
		launch();
		// Chariots on columns 3 and 4 leave Cho's king only (0,5).
		Host.board(g, 0, 4, 11, 5, 0, 2, 4, 3, 2, 9, 3, 1);
		// The chariot moves to column 4, row 5 and checks along column 4; Cho's only escape is
		// (0,5).
		move(0, 5, 4, 5);
		Host.untilHan(v);
		assertEquals(11, g.pan[0][5]);
		Host.board(g, 0, 4, 11, 1, 4, 16, 2, 0, 12, 7, 8, 2, 8, 4, 6, 9, 4, 1);
		// The chariot stops on column 0 in line with Cho's 12 at (2,0), which takes it.
		move(8, 7, 0, 7);
		Host.untilHan(v);
		assertEquals(12, g.pan[7][0]);
		// Cho's only piece, an elephant, is blocked: Cho passes.
		Host.board(g, 0, 0, 15, 1, 1, 7, 7, 8, 2, 9, 3, 1);
		move(8, 7, 8, 6);
		Host.untilHan(v);
		// A pass is stored in the history as all -1.
		assertArrayEquals(new int[]{-1, -1, -1, -1, -1}, g.hist[g.histn - 1]);
	}

	@Test
	public void answerPlaysBothSidesUntilAKingFalls() {
		launch();
		a.findViewById(R.id.answer).performClick();
		assertTrue(v.complay[0] && v.complay[1]);
		for (int i = 0; i < 100 && g.gamesf != Game.STATE.FINISH; i++) Host.step(v, 0.5f);
		assertEquals(Game.STATE.FINISH, g.gamesf);
		assertTrue(g.histn <= 8);// mated in 5, a reply, the king taken
		for (int[] row : g.pan) for (int k : row) assertTrue(k != 11);
	}

	@Test
	public void undoTakesBackAMoveAndItsReply() {
		launch();
		int[][] start = copy(g.pan);
		move(3, 1, 3, 0);
		Host.untilHan(v);
		assertEquals(3, g.histn);
		a.undob.performClick();
		Host.idle();
		assertEquals(1, g.histn);
		assertArrayEquals(start, g.pan);
		assertEquals(Game.STATE.HANR, g.gamesf);
		assertFalse(a.undob.isEnabled());
	}

	@Test
	public void flipTurnsTheBoardAndSoldiersStillAdvance() {
		launch();
		a.findViewById(R.id.flip).performClick();
		assertEquals(1, g.pan[0][4]);
		move(6, 8, 6, 9);// Han's soldier, now at the top, steps down toward Cho
		assertEquals(7, g.pan[9][6]);
		Host.choose(a, 0, 1, false);// a puzzle loads the right way up
		assertTrue(g.exchf);
		assertEquals(7, g.pan[1][2]);
	}

	// Cho's king at (0,4) mated by chariots on rows 0 and 1.
	static final int[] MATED = {0, 4, 11, 1, 8, 2, 0, 0, 2, 9, 3, 1};

	@Test
	public void solvingShowsTheWinAndKeepsTheBestRecord() {
		launch();
		Host.board(g, 0, 4, 11, 1, 8, 2, 5, 0, 2, 9, 3, 1);
		// One move mates, so histn reaches 2 and earns 3 stars.
		move(0, 5, 0, 0);
		assertTrue(v.winf);
		assertEquals(0, v.msgk);
		assertEquals(3, a.sing.chkf1[0][0]);
		assertEquals("5 moves, puzzle 1, moves made 1, solved", a.status.getText().toString());
		Newg n = Host.choose(a, 0, 0, false);
		RatingBar stars = n.adapter.getView(0, null, n.list).findViewById(R.id.ratingBar1);
		assertEquals(3, stars.getRating(), 0);
		// Reset so the relaunch reads the stars back from preferences.
		Singleton.instance = null;
		launch();
		assertEquals(3, a.sing.chkf1[0][0]);
		Host.board(g, 0, 4, 11, 1, 8, 2, 5, 0, 2, 9, 3, 1);
		// Thirteen earlier moves would earn fewer stars, but the record keeps the best, 3.
		g.histn = 13;
		move(0, 5, 0, 0);
		assertTrue(v.winf);
		assertEquals(3, a.sing.chkf1[0][0]);
	}

	@Test
	public void starsFallWithTheMovesTaken() {
		launch();
		int[][] cases = {{0, 2, 3}, {0, 10, 1}, {0, 20, 0}, {4, 12, 3}, {4, 20, 1}, {4, 40, 0}};// level, histn, stars
		for (int[] c : cases) {
			a.sing.sun = c[0];
			// Set to -1 so that even a result of 0 shows the record was written.
			a.sing.chkf1[c[0]][0] = -1;
			Host.board(g, MATED);
			g.histn = c[1];
			v.onlyf = 0;
			// One update on the already mated board grades it, using histn as the number of moves
			// taken.
			v.update(0);
			assertEquals(c[2], a.sing.chkf1[c[0]][0]);
		}
	}
}
