package com.dalmelia.cjanggi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search's own rules. */
@RunWith(RobolectricTestRunner.class)
public class JavanatTest {
	Game g;
	int[] gradf = new int[29];

	int search(int depth, int mode) {
		int[] pand = new int[90];
		for (int i = 0; i < 90; i++) pand[i] = g.pan[i / 9][i % 9];
		for (int c = depth; c >= 0; c--) gradf[c] = 16 - (depth - c + 1) / 2;
		return g.javan.Javafun(0, -9999, 9990, 0, depth, true, pand, gradf, mode);
	}

	@Test
	public void aMateOutranksCapturesAndTheSoonerMateMore() {
		Singleton.instance = null;
		g = Host.launch().gameView.game;
		int inFive = search(6, 1);// puzzle 1 of level 0
		assertTrue(inFive >= 9900);
		// A rook lift mates at once, where a Cho chariot can be taken instead.
		Host.board(g, 0, 4, 11, 1, 8, 2, 5, 0, 2, 5, 8, 12, 9, 3, 1);
		assertTrue(search(3, 0) >= 9900);
		assertTrue(search(6, 1) > inFive);
		// With no check to give, Han has failed.
		Host.board(g, 0, 4, 11, 1, 4, 16, 8, 3, 1);
		assertEquals(-9980, search(2, 1));
	}
}
