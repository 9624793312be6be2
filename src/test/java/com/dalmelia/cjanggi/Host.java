package com.dalmelia.cjanggi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric: what Android and a player's finger do for the game.
 */
class Host {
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
	static Newg choose(JanggiActivity a, int level, int puzzle) {
		a.findViewById(R.id.newg).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Newg n = Robolectric.buildActivity(Newg.class, request).setup().get();
		n.spin1.setSelection(level);
		idle();
		if (puzzle > 0) n.list.performItemClick(null, puzzle - 1, puzzle - 1);
		else n.finish();
		shadowOf(a).receiveResult(request, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		idle();
		return n;
	}
}
