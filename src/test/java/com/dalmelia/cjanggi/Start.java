package com.dalmelia.cjanggi;

import android.graphics.Bitmap;

import android.widget.RatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, as the README says: the host gives GameView a surface so that
 * its own render thread runs, performs the steps of -Dsteps ("tap C R", "press ID", "choose L P [sound]",
 * "wait S", separated by ';'), prints the status text and saves the screen as target/screen.png.
 * The records stay in target/device-prefs.xml from one start to the next, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The device's storage: the records kept by an earlier start.
		File kept = new File("target/device-prefs.xml");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/JanggiActivity.xml");
		if (kept.exists()) {
			prefs.getParentFile().mkdirs();
			Files.copy(kept.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ActivityController<JanggiActivity> c = Host.start();
		JanggiActivity a = c.get();
		GameView v = a.gameView;
		pause(2);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap")) Host.tap(v, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("press")) a.findViewById(a.getResources().getIdentifier(w[1], "id", a.getPackageName())).performClick();
			else if (w[0].equals("choose")) {
				Newg n = Host.choose(a, Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3);
				StringBuilder list = new StringBuilder("puzzle list of " + n.spin1.getSelectedItem() + ", stars:");
				for (int i = 0; i < n.adapter.getCount(); i++) {
					int stars = (int) ((RatingBar) n.adapter.getView(i, null, n.list).findViewById(R.id.ratingBar1)).getRating();
					if (stars > 0) list.append(" ").append(i + 1).append(":").append(stars);
				}
				System.out.println(list);
			}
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
		if (prefs.exists()) Files.copy(prefs.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// Lets the render thread run for s seconds, running what it posts to the UI thread.
	static void pause(float s) throws InterruptedException {
		for (long end = System.currentTimeMillis() + (long) (s * 1000); System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			Host.idle();
		}
	}
}
