package com.dalmelia.cjanggi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, as the README says: the host gives GameView a surface so that
 * its own render thread runs, performs the steps of -Dsteps ("tap C R", "press ID", "choose L P",
 * "wait S", separated by ';'), prints the status text and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ActivityController<JanggiActivity> c = Robolectric.buildActivity(JanggiActivity.class).create();
		JanggiActivity a = c.get();
		GameView v = a.gameView;
		v.holder = new ScreenHolder(v);
		c.start().postCreate(null).resume().visible();
		pause(2);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) Host.tap(v, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("press")) a.findViewById(a.getResources().getIdentifier(w[1], "id", a.getPackageName())).performClick();
			else if (w[0].equals("choose")) Host.choose(a, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("wait")) pause(Float.parseFloat(w[1]));
			else if (!w[0].isEmpty()) throw new IllegalArgumentException("unknown step: " + step);
			pause(0.3f);
		}
		System.out.println("status: " + a.status.getText());
		Bitmap screen = ((ScreenHolder) v.holder).screen;
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		c.pause().stop().destroy();
	}

	// Lets the render thread run for s seconds, running what it posts to the UI thread.
	static void pause(float s) throws InterruptedException {
		for (long end = System.currentTimeMillis() + (long) (s * 1000); System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			Host.idle();
		}
	}

	// The screen: a surface that is valid once the view is laid out, and a bitmap to draw on.
	static class ScreenHolder implements SurfaceHolder {
		final GameView v;
		Bitmap screen;
		Surface surface;

		ScreenHolder(GameView v) { this.v = v; }

		public Surface getSurface() {
			if (surface == null && v.getWidth() > 0) {
				screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				surface = ImageReader.newInstance(v.getWidth(), v.getHeight(), PixelFormat.RGBA_8888, 2).getSurface();
			}
			return surface == null ? new Surface() : surface;
		}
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
