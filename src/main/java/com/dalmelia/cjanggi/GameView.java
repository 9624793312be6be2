/*
 * Runs a square Janggi board on a SurfaceView with its own render thread: run() advances
 * timeAccum, calls update() for game logic and, whenever drawf is set, redraws the board into the
 * backb bitmap with draw() and copies it to the surface. update() switches from the logo to the
 * game screen, hides the message overlay after two seconds, tests for the end of the game after a
 * human move, finishes the one-second slide animation and asks Game for computer moves.
 * onTouchEvent turns taps into board cells and calls game.mready to select a piece or game.mstone
 * to move it. resume() must start the thread and pause() stop it before the next resume().
 */
package com.dalmelia.cjanggi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GameView extends SurfaceView implements Runnable{
	/**
	 * drawf asks the render loop for one redraw and is cleared just before drawing; winf is set
	 * when the end-of-game test finds no escape and cleared on each new move.
	 */
	boolean winf,drawf;
	SurfaceHolder holder;
	Thread renderThread=null;
	volatile boolean running=false;
	/**
	 * msgtime == -1 makes update() record the current time; the overlay msgtx[msgk] is drawn while
	 * msgk < 9 and hidden by setting msgk to 19.
	 */
	float timeAccum=0,msgtime=-9f;
	boolean dialf=false,timef;
	/**
	 * Indexed by side, which is a piece value divided by 10.
	 */
	boolean[] complay={false,true};//comp. play:han,cho
	/**
	 * startf == 1 makes update() switch to the game screen; onlyf is the side passed to the
	 * end-of-game test, or -1 when none is pending.
	 */
	int  jangn=0,startf=1,onlyf=-1,lhist=0;
	float starttime;
	enum SCREEN {LOGO,GAME};
	SCREEN scnf=SCREEN.LOGO;// a screen selector
	Bitmap[] altx=new Bitmap[17],msgtx=new Bitmap[9];
	Bitmap logotx,bgtx,marktx,mark1tx,errtx;
	/**
	 * Column and row of the last tap.
	 */
	int[] cursorp={0,0};
	int totm=0;
	AssetManager assetManager;
    SoundPool soundPool;
	Game game;
	/**
	 * Square bwidth x bwidth back buffer, built on the first draw() call from the view's width at
	 * that time.
	 */
	Bitmap backb=null;
    Canvas canvas;
	JanggiActivity jAct;
	int bwidth,msgk;
	Singleton sing;
	public GameView(Context context) {
		super(context);
		if (!isInEditMode()) init(context);
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) init(context);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);				
		if (!isInEditMode()) init(context);
	}    

	/**
	 * Any bitmap or sound that fails to load becomes a RuntimeException, so the view never runs
	 * with missing textures.
	 */
	public void init(Context context) {
		holder=getHolder();
		game=new Game(this);
		jAct=(JanggiActivity)context;
		sing=Singleton.CreateInstance();
		assetManager = jAct.getAssets();
		String[] msgs={"han_seung","repeat"};
		if (Locale.getDefault().getCountry().equals("VN"))bgtx=loadBitmap("pan-vi.jpg");
		else bgtx=loadBitmap("pan.jpg");
		// Files 3-a to 3-n fill altx[0..13], matching DrawAl's index side*7+type-1 for sides 0 and
		// 1 and types 1 to 7.
		for(int i=0;i<14;i++){
			altx[i]=loadBitmap("3-"+(char)('a'+i)+".png");
		}		
		for(int i=0;i<1;i++)msgtx[i]=loadBitmap(msgs[i]+".png");
		marktx=loadBitmap("mark.png");
		mark1tx=loadBitmap("mark1.png");
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        try{
        	AssetFileDescriptor afd;
			afd=assetManager.openFd("stone.mp3");
            sing.woodId=soundPool.load(afd,1);
        }catch(IOException e)
        	{throw new RuntimeException("Couldn't load sound effect from asset, "+e.getMessage());}
	}

	/**
	 * Both a failed open and a null decode throw with the file name; the stream is closed in
	 * finally either way.
	 */
	Bitmap loadBitmap(String fn){
        InputStream inputStream=null;
        Bitmap bm=null;
        try {
            inputStream = assetManager.open(fn);
            bm=BitmapFactory.decodeStream(inputStream);
			if (bm==null){
				throw new RuntimeException("Couldn't load bitmap from asset '"+fn+"'");
			}
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '"+fn+"'");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bm;
    }
	public void update(float dt) {
		if(startf==1){
			scnf=SCREEN.GAME;
			startf=2;
		}else{
			// After two seconds of display, msgk = 19 fails draw()'s msgk < 9 test and removes the
			// overlay.
			if(msgtime==-1){msgtime=timeAccum;drawf=true;}
			else if(msgk<9&&(timeAccum-msgtime)>=2){msgk=19;drawf=true;}
			// onlyf is set only after a human move. Every move of side 1-onlyf is tried and
			// undone; if none captures a king or clears chkjang(onlyf), the game is over.
			if(onlyf>=0){
				if(game.chkjang(onlyf)){
					int f=0;// set when the checked side has an escape
					int[] cmove=new int[30];
					int k,j,i,amove;
					for(k=0;k<10;k++){
						for(j=0;j<9;j++){
							i=game.pan[k][j];
							if(i>0&&i/10==1-onlyf){
								amove=game.decav(k, j, cmove);
								for(i=0;i<amove;i++){
									int h=game.pan[cmove[i]/9][cmove[i]%9];
									game.pan[cmove[i]/9][cmove[i]%9]=game.pan[k][j];
									game.pan[k][j]=0;
									// Capturing the king also counts as an escape.
									if(h%10==Game.KING||!game.chkjang(onlyf))f=1;
									game.pan[k][j]=game.pan[cmove[i]/9][cmove[i]%9];
									game.pan[cmove[i]/9][cmove[i]%9]=h;
									if(f>0)break;
								}
								// i is reused as the move index, so i<amove means the inner loop
								// broke early.
								if(i<amove)break;
							}
						}
						if(j<9)break;
					}
					if(f==0){// somebody win
						// Rank from level group k and game length. Example: pbCount = 300 gives 3
						// levels per group; sun = 7 gives k = 2, so with histn = 12 the rank is
						// (4+16-12)/4 = 2, then clamped to 0..3.
						k=sing.sun/(sing.pbCount/100);
						if(k<4)f=(k*2+16-game.histn)/4;
						else f=(k*2+22-game.histn)/6;
						if(f>3)f=3;
						else if(f<0)f=0;
						winf=true;
						// update() runs on the render thread, so textu() is posted to the UI
						// thread.
						Runnable action = new Runnable() {
				            public void run() {
				            	jAct.textu();
				            }
				        };
				        post(action);
						// Each sub-level sun % (pbCount/100) gets its own block of 100 slots for
						// the list position snum; with 3 per group and sun = 7 this is snum+100. A
						// better rank is stored and submitted.
						j=sing.snum+(sing.sun%(sing.pbCount/100))*100;
						if(f>sing.chkf1[k][j]){
							sing.chkf1[k][j]=f;
							jAct.submitLeader();
						}					
						msgk=0;msgtime=timeAccum;
						// draw() counts rfrsf down and keeps drawf set while it is positive,
						// forcing one more frame.
						game.rfrsf=1;
						drawf=true;
					}
				}
				onlyf=-1;			
			}
			if(game.showf){
				// The move waits one second after the animation starts, and then mstone applies it
				// to shown.
				if(game.showt<0){
					game.showt=timeAccum;
					drawf=true;
				}else if((timeAccum-game.showt)>1){
					game.mstone(game.shown[0],game.shown[1]);
					game.showf=false;
				}
			}				
			// The computer moves for its side only when no refresh is pending and no dialog is
			// open; when it plays both sides it stops once histn exceeds twice the level's move
			// count, e.g. sun = 7, 3 per group: (2*2+5)*2 = 18.
			if(((game.gamesf==Game.STATE.HANR&&complay[0])||
			((game.gamesf==Game.STATE.CHOR)&&complay[1]))
			&&game.rfrsf<=0&&scnf==SCREEN.GAME&&!dialf
			&&!(complay[0]&&complay[1]&&game.histn>(sing.sun/(sing.pbCount/100)*2+5)*2)){
				winf=false;
				game.aimove((game.gamesf==Game.STATE.HANR)?0:1);
			}
		}
	}
	
	/**
	 * Pixel centre of cell n: k == 0 gives x across 9 columns, otherwise y across 10 rows, both
	 * scaled by bwidth; with bwidth = 900, getsp(0,0) = 50 and getsp(1,0) = 45.
	 */
	float getsp(int k,float n){
		return((k==0)?(bwidth*(0.5f+n)/9):(bwidth*(0.5f+n)/10));
	}
	void DrawAl(int k,int i,int j){
		float x1=j,y1=i,f1,f2;
		boolean b;
		// f2 goes from 0 to 1 as sin runs from -1 to 1 over one second, so the piece slides from
		// moves to shown in step with update()'s one-second delay.
		if((game.gamesf==Game.STATE.CHOM||game.gamesf==Game.STATE.HANM)&&i==game.moves[1]&&j==game.moves[0]&&complay[game.pan[i][j]/10]&&game.showt>=0){
			f2=((float)(1+Math.sin((timeAccum-game.showt-0.5f)*3.14159f))/2);
			drawf=true;		
			// A horse moves one straight step along the longer axis, then diagonally. The path
			// length is f=1+minor*sqrt2 and f2 is scaled to it.
			if(k%10==Game.MA){//move mode change
				b=Math.abs(j-game.shown[0])>Math.abs(i-game.shown[1]);
				f1=Math.signum(j-game.shown[0]);
				float ff=Math.signum(i-game.shown[1]);
				float fs2=(float) Math.sqrt(2),f;
				// Example: one column and two rows away, b is false and f = 1+sqrt2 ≈ 2.414; below
				// 1 only the row moves, and at 2.414 both offsets reach 2 and 1, the target cell.
				f=1+((b)?Math.abs(i-game.shown[1]):Math.abs(j-game.shown[0]))*fs2;
				if((f2=f2*f)<1){
					if(b){f1*=f2;ff=0;}
					else {ff*=f2;f1=0;}
				}else{
					if(b){f1*=(1+(f2-1)/fs2);ff*=(f2-1)/fs2;}
					else {ff*=(1+(f2-1)/fs2);f1*=(f2-1)/fs2;}
				}
				x1-=f1;y1-=ff;
			}else{
				x1+=(game.shown[0]-x1)*f2;
				y1+=(game.shown[1]-y1)*f2;				
			}
		}
		x1=getsp(0, x1);y1=getsp(1, y1);
		// Half-size factor, so piece size follows board width rather than bitmap size.
		f1=0.18f*bwidth/768;
		// Example: k = 13, side 1 type 3, gives altx[9].
		Bitmap tex=altx[k/10*7+k%10-1];
		Rect r2=new Rect((int)(x1-tex.getWidth()*f1),(int)(y1-tex.getHeight()*f1),
		(int)(tex.getWidth()*f1+x1),(int)(tex.getHeight()*f1+y1));
		canvas.drawBitmap(tex, null, r2, null);
	}
	/**
	 * Draws tex centred on cell (x,y), scaled by bwidth/960 so it tracks board width.
	 */
	void DrawImage(Bitmap tex,int x,int y){
		float f1=960f/bwidth;
		Rect r=new Rect((int)(getsp(0, x)-tex.getWidth()/f1),(int)(getsp(1, y)-tex.getHeight()/f1),
		(int)(getsp(0, x)+tex.getWidth()/f1),(int)(getsp(1, y)+tex.getHeight()/f1));
		canvas.drawBitmap(tex, null, r, null);
	}
	public void draw(){
		// First call builds the buffer and sets startf = 1, which makes update() show the game
		// screen.
		if(backb==null){
            bwidth=getWidth();
		    backb=Bitmap.createBitmap(bwidth,bwidth,Bitmap.Config.ARGB_8888);
		    canvas=new Canvas(backb);
			startf=1;starttime=timeAccum;
		}
		if(scnf==SCREEN.GAME){
			Rect r2=new Rect(0,0,bwidth,bwidth);

			canvas.drawBitmap(bgtx, null, r2, null);
			float fint1=(float)bwidth/9;
			float fint2=(float)bwidth/10;
			Paint p=new Paint();
			p.setColor(0xff000000);
			p.setStrokeWidth(2);
			p.setStyle(Paint.Style.STROKE);
		    canvas.drawRect(fint1*0.45f, fint2*0.44f, fint1*8.55f, fint2*9.56f, p);
		    int i,j;
		    // Ten rank lines, two full-length edge files, inner files split at the river, and
		    // palace diagonals in columns 3 to 5.
		    for(i=0;i<10;i++)
		    	canvas.drawLine(fint1/2,fint2*(i+0.5f),fint1*8.5f,fint2*(i+0.5f),p);
		    for(i=0;i<9;i+=8)
		    	canvas.drawLine(fint1*(i+0.5f),fint2/2,fint1*(i+0.5f),fint2*9.5f,p);
		    for(i=1;i<8;i++)for(j=0;j<6;j+=5)
		    	canvas.drawLine(fint1*(i+0.5f),fint2*(j+0.5f),fint1*(i+0.5f),fint2*(j+4.5f),p);
		    canvas.drawLine(fint1*(3.5f),fint2/2,fint1*(5.5f),fint2*2.5f,p);
		    canvas.drawLine(fint1*(5.5f),fint2/2,fint1*(3.5f),fint2*2.5f,p);
		    canvas.drawLine(fint1*(3.5f),fint2*7.5f,fint1*(5.5f),fint2*9.5f,p);
		    canvas.drawLine(fint1*(5.5f),fint2*7.5f,fint1*(3.5f),fint2*9.5f,p);
		    // Small corner marks at rows 2 and 7, columns 1 and 7, and at even columns of rows 3
		    // and 6; edge cells get marks on the inner side only.
		    for(i=2;i<8;i++)
		    	for(j=0;j<9;j++)if(((i==2||i==7)&&(j==1||j==7))||(i==3||i==6)&&(j%2<1)){
		    	if(j>0){
		    		canvas.drawLine(fint1*(j+0.4f),fint2*(i+0.4f),fint1*(j+0.3f),fint2*(i+0.4f),p);
		    		canvas.drawLine(fint1*(j+0.4f),fint2*(i+0.4f),fint1*(j+0.4f),fint2*(i+0.3f),p);
		    		canvas.drawLine(fint1*(j+0.4f),fint2*(i+0.6f),fint1*(j+0.3f),fint2*(i+0.6f),p);
		    		canvas.drawLine(fint1*(j+0.4f),fint2*(i+0.6f),fint1*(j+0.4f),fint2*(i+0.7f),p);
		    	}
		    	if(j<8){
		    		canvas.drawLine(fint1*(j+0.6f),fint2*(i+0.6f),fint1*(j+0.7f),fint2*(i+0.6f),p);
		    		canvas.drawLine(fint1*(j+0.6f),fint2*(i+0.6f),fint1*(j+0.6f),fint2*(i+0.7f),p);
		    		canvas.drawLine(fint1*(j+0.6f),fint2*(i+0.4f),fint1*(j+0.7f),fint2*(i+0.4f),p);
		    		canvas.drawLine(fint1*(j+0.6f),fint2*(i+0.4f),fint1*(j+0.6f),fint2*(i+0.3f),p);
		    	}
			}
		    // The piece being animated is skipped here and drawn last, so it passes over other
		    // pieces.
		    for(i=0;i<10;i++)for(j=0;j<9;j++)
		    	if(game.pan[i][j]>0)
				if(!((game.gamesf==Game.STATE.CHOM||game.gamesf==Game.STATE.HANM)&&i==game.moves[1]&&j==game.moves[0]&&complay[game.pan[i][j]/10]))
		    		DrawAl(game.pan[i][j],i,j);
		    i=game.pan[game.moves[1]][game.moves[0]];
			if((game.gamesf==Game.STATE.CHOM||game.gamesf==Game.STATE.HANM)&&i>0
		    	&&complay[i/10]){
			    DrawAl(game.pan[game.moves[1]][game.moves[0]],game.moves[1],game.moves[0]);
		    }

			if(game.gamesf!=Game.STATE.READY){

			    // Selection mark only for a human side; lmove[0] < 0 means no last-move mark.
			    if((game.gamesf==Game.STATE.CHOM||game.gamesf==Game.STATE.HANM)
			    		&&!complay[game.pan[game.moves[1]][game.moves[0]]/10]&&scnf==SCREEN.GAME)
			    	DrawImage(marktx,game.moves[0],game.moves[1]);
			    if(game.lmove[0]>=0)
			    	DrawImage(mark1tx,game.lmove[0],game.lmove[1]);

			    if(msgk<9){
			    	Rect r=new Rect((int)(bwidth*0.2f),(int)(bwidth*0.2f),(int)(bwidth*0.8f),(int)(bwidth*0.8f));
			    	canvas.drawBitmap(msgtx[msgk], null, r, null);
			    }
			}
			if(game.rfrsf>0){
				game.rfrsf--;
				drawf=true;
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Pixels map to cells by x*9/bwidth and y*10/bwidth; with bwidth = 900, a tap at (455,320)
		// is column 4, row 3.
		if(evt.getAction()==MotionEvent.ACTION_UP&&scnf==SCREEN.GAME){
			cursorp[0]=(int)(evt.getX()*9/bwidth);
			cursorp[1]=(int)(evt.getY()*10/bwidth);
			if(!((cursorp[0]<0||cursorp[0]>=9||cursorp[1]<0||cursorp[1]>=10))){
				int ks=game.pan[cursorp[1]][cursorp[0]];
				// Tapping a piece of the human side to move selects it, even while another piece
				// is selected.
				if(ks>0&&!complay[ks/10]&&
					((game.gamesf==Game.STATE.CHOR&&ks/10==1)||(game.gamesf==Game.STATE.HANR&&ks/10==0)))
					game.mready(cursorp[0],cursorp[1]);
				else if((!complay[1]&&game.gamesf==Game.STATE.CHOM)||(!complay[0]&&game.gamesf==Game.STATE.HANM)){
					int i;
					for(i=0;i<game.amoven;i++)
						if(cursorp[1]*9+cursorp[0]==game.moven[i])
						{
							winf=false;
							game.mstone(cursorp[0],cursorp[1]);
							// The end-of-game test is armed only when the human plays side 0
							// against the computer on side 1.
							if(!complay[0]&&complay[1])onlyf=(game.gamesf==Game.STATE.HANR)?1:0;
							break;
						}
					// A tap on no legal target cancels the selection, back to the ready state,
					// then reselects if the tap was on an own piece.
					if(i>=game.amoven){
						game.amoven=0;
						game.gamesf=(game.gamesf==Game.STATE.CHOM)?Game.STATE.CHOR:Game.STATE.HANR;
						drawf=true;
						if(ks>0&&!complay[ks/10]
						&&((game.gamesf==Game.STATE.CHOR&&ks/10==1)||(game.gamesf==Game.STATE.HANR&&ks/10==0)))
							game.mready(cursorp[0],cursorp[1]);
					}
				}
			}
		}
		// Always consumes the event.
		return true;
	}
	public void resume() {
		running=true;
		renderThread=new Thread(this);
		renderThread.start();
	}
	public void run(){
	    long lastTime=System.nanoTime();
		long lastDrawTime=lastTime,now,lt;
		float dt;
		boolean clearPending=false;
		while(running){
			// Spins without sleeping until the surface becomes valid.
			if(!holder.getSurface().isValid()) continue;
			now=System.nanoTime();
			dt=(now-lastTime)/1000000000f;
			timeAccum+=dt;
			update(dt);// Logic
			lastTime=now;
			if(drawf){
				drawf=false;
				Canvas canvasr=holder.lockCanvas();
				draw();// Draw to backb
				Rect r=new Rect(0,0,bwidth,bwidth);
				canvasr.drawBitmap(backb, null, r, null);
				holder.unlockCanvasAndPost(canvasr);
				lastDrawTime=now;
				clearPending=true;
			}else if(clearPending&&(now-lastDrawTime)>300000000000l){// power save
				jAct.runOnUiThread(new Runnable() {public void run(){
			        jAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}});
				clearPending=false;
			}
			lt=(System.nanoTime()-lastTime)/1000000;
			// Keeps each iteration at about 50 ms, about 20 updates a second.
			if(lt<50)try{Thread.sleep(50-lt);}catch(InterruptedException ie){}
		}
	}
	
	/**
	 * Returns only after the render thread has ended; interrupted joins are retried.
	 */
	public void pause() {
		running=false;
		while(true){
			try{
				renderThread.join();
				break;
			} catch(InterruptedException e){
				// retry
			}
		}
	}

}
