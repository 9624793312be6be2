/*
 * Checks the rules that play depends on, using a Game taken from a launched board screen: move
 * lists from decav, check from chkjang, loading a puzzle line, undo and board flipping. Most tests
 * clear the board with Host.board, placing pieces as row, column, code triples. Each test then
 * compares the sorted row*9+col squares returned by moves with the squares listed in sq.
 */
package com.dalmelia.cjanggi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that play rests on: moves, check, reading a puzzle, undo and flip. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	Game g;

	@Before
	public void launch() {
		// Dropping the shared instance gives every test fresh settings: level 0, puzzle 0.
		Singleton.instance = null;
		g = Host.launch().gameView.game;
	}

	int[] moves(int r, int c) {
		int[] m = new int[30];
		// decav fills m and returns how many squares it wrote; copyOf keeps just those, and
		// sorting makes the comparison independent of generation order.
		int[] d = Arrays.copyOf(m, g.decav(r, c, m));
		Arrays.sort(d);
		return d;
	}

	// Squares as row, column pairs, sorted as row*9 + col.
	static int[] sq(int... rc) {
		int[] d = new int[rc.length / 2];
		for (int i = 0; i < d.length; i++) d[i] = rc[2 * i] * 9 + rc[2 * i + 1];
		Arrays.sort(d);
		return d;
	}

	@Test
	public void soldiersGuardsAndKingsStep() {
		Host.board(g, 6, 4, 7, 3, 0, 7, 4, 2, 17, 5, 8, 17, 8, 5, 1, 9, 3, 6, 0, 5, 11);
		assertArrayEquals(sq(5, 4), moves(6, 4));// Han's soldier goes up, sideways only past the river
		assertArrayEquals(sq(2, 0, 3, 1), moves(3, 0));
		assertArrayEquals(sq(5, 2), moves(4, 2));// Cho's goes down
		assertArrayEquals(sq(6, 8, 5, 7), moves(5, 8));
		assertArrayEquals(sq(8, 4), moves(9, 3));// the guard: diagonal, in the palace
		assertArrayEquals(sq(7, 5, 8, 4, 9, 5, 0, 5), moves(8, 5));// the king, and the king facing it
	}

	@Test
	public void chariotsSlideAndCannonsJump() {
		Host.board(g, 5, 4, 2, 5, 6, 7, 2, 4, 14, 9, 0, 3, 9, 1, 17, 6, 0, 7, 3, 0, 17);
		// The list includes (2,4) but stops before (5,6), so one piece can be captured and the
		// other blocks the line.
		assertArrayEquals(sq(5, 5, 5, 3, 5, 2, 5, 1, 5, 0, 6, 4, 7, 4, 8, 4, 9, 4, 4, 4, 3, 4, 2, 4), moves(5, 4));
		assertArrayEquals(sq(8, 0, 7, 0, 3, 0), moves(9, 0));
	}

	@Test
	public void horsesAndElephantsAreBlocked() {
		Host.board(g, 5, 4, 4, 4, 4, 17, 7, 2, 5, 8, 3, 17);
		// (3,3) and (3,5) are missing because the piece at (4,4) blocks the first step upward.
		assertArrayEquals(sq(4, 6, 6, 6, 7, 5, 7, 3, 4, 2, 6, 2), moves(5, 4));
		assertArrayEquals(sq(5, 0, 9, 0), moves(7, 2));
	}

	@Test
	public void checkNeedsAnOpenLineOrAScreen() {
		Host.board(g, 0, 4, 11, 5, 4, 2, 9, 3, 1);
		assertTrue(g.chkjang(0));
		assertFalse(g.chkjang(1));
		g.pan[1][4] = 16;
		// With the piece at (1,4) between them, the line to the king is closed.
		assertFalse(g.chkjang(0));
		// The new piece replaces the 2 and gives check only by using (1,4) as a screen.
		g.pan[5][4] = 3;
		assertTrue(g.chkjang(0));
	}

	@Test
	public void newGameReadsItsLine() {
		g.sing.snum = 1;
		g.NewGame();
		int[][] expected = new int[10][9];// aagsahraoaahraimaelaa
		expected[2][5] = 11;
		expected[3][6] = expected[6][6] = 7;
		expected[4][0] = 4;
		expected[7][7] = 2;
		expected[8][3] = 1;
		assertArrayEquals(expected, g.pan);
		// histn of 1 means no moves have been made yet.
		assertEquals(1, g.histn);
		assertEquals(Game.STATE.HANR, g.gamesf);
	}

	@Test
	public void backReturnsACaptureAndFlipTwiceRestores() {
		Host.board(g, 0, 4, 11, 5, 4, 14, 5, 0, 2, 9, 3, 1);
		// The piece moves from column 0, row 5 to column 4, row 5 and takes the 14; pnt[1] records
		// the loss as -5.
		g.mready(0, 5);
		g.mstone(4, 5);
		assertEquals(2, g.pan[5][4]);
		assertEquals(-5, g.pnt[1], 0);
		int[][] pan = JanggiActivityTest.copy(g.pan), hist = JanggiActivityTest.copy(g.hist);
		g.expan();
		// expan maps (r, c) to (9-r, 8-c): (5,4) becomes (4,4), and the history entry from column
		// 0, row 5 becomes column 8, row 4.
		assertEquals(2, g.pan[4][4]);
		assertArrayEquals(new int[]{8, 4, 4, 4, 14}, g.hist[1]);
		g.expan();
		assertArrayEquals(pan, g.pan);
		assertArrayEquals(hist, g.hist);
		// Undoing one move returns the 14, moves the 2 back to (5,0) and restores pnt[1] to 0.
		g.back(1);
		assertEquals(14, g.pan[5][4]);
		assertEquals(2, g.pan[5][0]);
		assertEquals(0, g.pnt[1], 0);
	}
}
