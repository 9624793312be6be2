package com.dalmelia.cjanggi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, as the README says: the host gives GameView a surface so that
 * its own render thread runs, performs the steps of -Dsteps ("tap C R", "press ID", "choose L P [sound]",
 * "wait S", separated by ';'), prints the status text and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ActivityController<JanggiActivity> c = Host.start();
		JanggiActivity a = c.get();
		GameView v = a.gameView;
		pause(2);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) Host.tap(v, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("press")) a.findViewById(a.getResources().getIdentifier(w[1], "id", a.getPackageName())).performClick();
			else if (w[0].equals("choose")) Host.choose(a, Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3);
			else if (w[0].equals("wait")) pause(Float.parseFloat(w[1]));
			else if (!w[0].isEmpty()) throw new IllegalArgumentException("unknown step: " + step);
			pause(0.3f);
		}
		System.out.println("status: " + a.status.getText());
		Bitmap screen = ((Host.ScreenHolder) v.holder).screen;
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
}
