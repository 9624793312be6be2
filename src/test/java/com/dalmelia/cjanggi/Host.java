package com.dalmelia.cjanggi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: what Android and a player's finger do for the game.
 */
class Host {
	// Launches the board screen with no render thread; tests step its loop themselves. The first
	// draw sets the board's width, and the pass after it starts the game screen.
	static JanggiActivity launch() {
		JanggiActivity a = shown().get();
		step(a.gameView, 0);
		step(a.gameView, 0);
		return a;
	}

	// Launches the board screen, gives GameView a surface and starts its render thread.
	static ActivityController<JanggiActivity> start() {
		ActivityController<JanggiActivity> c = shown();
		c.get().gameView.holder = new ScreenHolder(c.get().gameView);
		return c.resume();
	}

	// The board screen created and laid out, not yet resumed.
	static ActivityController<JanggiActivity> shown() {
		return Robolectric.buildActivity(JanggiActivity.class).create().start().postCreate(null).visible();
	}

	// One pass of the render loop dt seconds later, then what it posted to the UI thread.
	static void step(GameView v, float dt) {
		v.timeAccum += dt;
		v.update(dt);
		if (v.drawf) {
			v.drawf = false;
			v.draw();
		}
		idle();
	}

	// Steps until it is Han's turn again, or play has stopped.
	static void untilHan(GameView v) {
		for (int i = 0; i < 60 && v.game.gamesf != Game.STATE.HANR; i++) step(v, 0.5f);
	}

	// Clears the board and puts pieces on it: row, column, code, ...
	static void board(Game g, int... rck) {
		for (int[] row : g.pan) java.util.Arrays.fill(row, 0);
		for (int i = 0; i < rck.length; i += 3) g.pan[rck[i]][rck[i + 1]] = rck[i + 2];
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Taps the board square at column col, row row.
	static void tap(GameView v, int col, int row) {
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (col + 0.5f) * v.bwidth / 9, (row + 0.5f) * v.bwidth / 10, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	// Opens Newg with the board's button, chooses a level (spinner position) and a puzzle (1-100),
	// or leaves with Back when puzzle is 0, and hands Newg's result back as Android would.
	static Newg choose(JanggiActivity a, int level, int puzzle, boolean sound) {
		a.findViewById(R.id.newg).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Newg n = Robolectric.buildActivity(Newg.class, request).setup().get();
		n.spin1.setSelection(level);
		n.cb1.setChecked(sound);
		idle();
		if (puzzle > 0) n.list.performItemClick(null, puzzle - 1, puzzle - 1);
		else n.finish();
		shadowOf(a).receiveResult(request, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		idle();
		return n;
	}

	// The screen of the laid-out view: a valid surface, and a bitmap to draw on.
	static class ScreenHolder implements SurfaceHolder {
		final GameView v;
		final Bitmap screen;
		final Surface surface;

		ScreenHolder(GameView v) {
			this.v = v;
			screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			surface = ImageReader.newInstance(v.getWidth(), v.getHeight(), PixelFormat.RGBA_8888, 2).getSurface();
		}

		public Surface getSurface() { return surface; }
		public Canvas lockCanvas() { return new Canvas(screen); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) { }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Rect getSurfaceFrame() { return new Rect(0, 0, v.getWidth(), v.getHeight()); }
	}
}
