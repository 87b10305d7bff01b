package pk.selratro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pk.selratro.lib.android_support.Point;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/** A board restored from saved state, each ball given as {x, y, type}. */
	private static Board board(String preview, int[]... balls) {
		final char[] grid = new char[81];
		Arrays.fill(grid, '0');
		for (int[] ball : balls) {
			grid[ball[0] * 9 + ball[1]] = (char) ('0' + ball[2]);
		}
		final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("grid", new String(grid))
				.putString("preview", preview).commit();
		final Board board = new Board();
		assertTrue(board.restoreState(activity));
		return board;
	}

	private static int balls(Board board) {
		int count = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				count += board.getCell(new Point(x, y)) != 0 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void pathGoesAroundWallsButNotIntoClosedOrOccupiedCells() {
		// A wall at x = 4 from y = 0 to 7 leaves a gap at the bottom; (8,0) is closed in.
		final Board board = board("123", new int[] { 0, 0, 1 }, new int[] { 4, 0, 2 }, new int[] { 4, 1, 3 },
				new int[] { 4, 2, 2 }, new int[] { 4, 3, 3 }, new int[] { 4, 4, 2 }, new int[] { 4, 5, 3 },
				new int[] { 4, 6, 2 }, new int[] { 4, 7, 3 }, new int[] { 7, 0, 4 }, new int[] { 7, 1, 5 },
				new int[] { 8, 1, 6 });
		assertFalse(board.moveItem(new Point(0, 0), new Point(8, 0)));
		assertFalse(board.moveItem(new Point(0, 0), new Point(4, 0)));
		assertFalse(board.moveItem(new Point(1, 1), new Point(2, 2)));
		assertTrue(board.moveItem(new Point(0, 0), new Point(6, 0)));
		assertEquals(1, board.getCell(new Point(6, 0)));
	}

	@Test
	public void linesClearInEveryDirection() {
		// Four balls of a line; the ball from (8,8) completes it at the fifth cell.
		final int[][][] lines = {
				{ { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 6 } },
				{ { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 }, { 0, 0 } },
				{ { 1, 7 }, { 2, 6 }, { 3, 5 }, { 4, 4 }, { 0, 8 } } };
		for (int[][] line : lines) {
			final Board board = board("234", new int[] { line[0][0], line[0][1], 1 },
					new int[] { line[1][0], line[1][1], 1 }, new int[] { line[2][0], line[2][1], 1 },
					new int[] { line[3][0], line[3][1], 1 }, new int[] { 8, 8, 1 });
			assertTrue(board.moveItem(new Point(8, 8), new Point(line[4][0], line[4][1])));
			assertEquals(0, balls(board));
			assertEquals(10, board.getScore());
		}
	}

	@Test
	public void crossingLinesScoreTogether() {
		final Board board = board("234", new int[] { 0, 4, 1 }, new int[] { 1, 4, 1 }, new int[] { 2, 4, 1 },
				new int[] { 3, 4, 1 }, new int[] { 4, 0, 1 }, new int[] { 4, 1, 1 }, new int[] { 4, 2, 1 },
				new int[] { 4, 3, 1 }, new int[] { 8, 8, 1 });
		assertTrue(board.moveItem(new Point(8, 8), new Point(4, 4)));
		assertEquals(0, balls(board));
		// Nine balls, each worth 2 + (9 - 5).
		assertEquals(54, board.getScore());
	}

	@Test
	public void spawnEndsGameOnlyWhenNoCellIsLeft() {
		// No two neighbours share a type, so no line forms; (0,8) to (3,8) are free.
		final int[][] balls = new int[77][];
		int n = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (y < 8 || x > 3) {
					balls[n++] = new int[] { x, y, (x + 2 * y) % 7 + 1 };
				}
			}
		}
		final Board board = board("111", balls);
		assertTrue(board.moveItem(new Point(4, 8), new Point(3, 8)));
		// Three balls came and one cell is left, so the next preview holds one ball.
		assertFalse(board.isGameOver());
		assertEquals(1, board.getPreview().length);
		int free = 0;
		while (board.getCell(new Point(free, 8)) != 0) {
			free++;
		}
		assertTrue(board.moveItem(new Point(free, 7), new Point(free, 8)));
		assertTrue(board.isGameOver());
		assertEquals(81, balls(board));
	}

	@Test
	public void lineMadeByTheLastNewBallKeepsGameGoing() {
		// Full but for (7,8), (8,8) and (6,7); the move frees (6,8), and the three new balls of
		// type 1 complete the row with (4,8) and (5,8) only when the last one lands.
		final int[][] balls = new int[78][];
		int n = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!(y == 8 && x > 6 || x == 6 && y == 7)) {
					balls[n++] = new int[] { x, y, x == 4 && y == 8 ? 1 : (x + 2 * y) % 7 + 1 };
				}
			}
		}
		final Board board = board("111", balls);
		assertTrue(board.moveItem(new Point(6, 8), new Point(6, 7)));
		assertEquals(76, balls(board));
		assertFalse(board.isGameOver());
		assertEquals(3, board.getPreview().length);
	}

	@Test
	public void validateRejectsEachBadSetting() {
		final Object[][] cases = {
				{ new BoardConfig(new Point(1, 9), 7, 5, 3, 5, 2), "Grid must be at least 2x2 in size" },
				{ new BoardConfig(new Point(2, 2), 7, 4, 3, 5, 2), "Grid is not large enough to hold the number of start items" },
				{ new BoardConfig(new Point(9, 9), 0, 5, 3, 5, 2), "Item Type Count must be positive" },
				{ new BoardConfig(new Point(9, 9), 7, 0, 3, 5, 2), "Item Start Count must be positive" },
				{ new BoardConfig(new Point(9, 9), 7, 5, 0, 5, 2), "Item Extent Count must be positive" },
				{ new BoardConfig(new Point(9, 9), 7, 5, 3, 1, 2), "Item Count To Chpok must be greater than 1" },
				// Both the size and the chpok count are wrong: the last rule wins.
				{ new BoardConfig(new Point(1, 1), 7, 5, 3, 1, 2), "Item Count To Chpok must be greater than 1" } };
		for (Object[] c : cases) {
			try {
				new Board((BoardConfig) c[0]);
				fail("accepted: " + c[1]);
			} catch (IllegalArgumentException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
