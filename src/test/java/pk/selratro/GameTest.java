/*
 * Plays whole games under Robolectric: a test may first write a saved game into shared
 * preferences, then start() builds the activity and reaches its manager and board through private
 * fields, and clicks and touch events at cell centres drive the play. Checks read board cells, the
 * manager's selection and private fields of the view plugins, such as sprite paths, the score
 * counter and the animation frame. start() must run before any helper that uses activity, manager
 * or board, and stop() tears down only the activity that the last start() built.
 */
package pk.selratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.tuftygames.cheekyballs.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pk.selratro.core.Device;
import pk.selratro.core.GridRenderer;
import pk.selratro.game.Board;
import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.plugin.ImagePlugin;
import pk.selratro.lib.plugin.SelratroComponent;
import pk.selratro.lib.plugin.SelratroManager;

/**
 * Plays the game through the started activity, its views and real touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Null until start() runs, so stop() skips teardown in a test that never started the activity.
	 */
	private ActivityController<SelratroActivity> controller;
	private SelratroActivity activity;
	private SelratroManager manager;
	private Board board;

	/** Writes a saved game, cells given as {x, y, type}, the way Board.saveState does. */
	static void save(int score, int highScore, boolean gameOver, String preview, int[]... balls) {
		// One character for each cell of the 9x9 grid; '0' marks an empty cell, so a type must be
		// a single digit from 1 up.
		final char[] grid = new char[81];
		Arrays.fill(grid, '0');
		for (int[] ball : balls) {
			// Cells are stored by column: index x * 9 + y, so {2, 3, 1} writes '1' at index 21.
			grid[ball[0] * 9 + ball[1]] = (char) ('0' + ball[2]);
		}
		// commit writes synchronously, so the values are stored before the activity that restores
		// them starts.
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("pk.selratro.SelratroActivity", Context.MODE_PRIVATE).edit()
				.putString("grid", new String(grid)).putString("preview", preview)
				.putInt("score", score).putInt("hignScore", highScore)
				.putBoolean("gameOver", gameOver).commit();
	}

	/** No two neighbours share a type, so no line can form; only (8,8), (0,8) and (8,0) are free. */
	static void saveFilledBoard() {
		// 81 cells less the three left free.
		final int[][] balls = new int[78][];
		int n = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!(x == 8 && y == 8 || x == 0 && y == 8 || x == 8 && y == 0)) {
					// Going right adds 1 to the type mod 7, going down adds 2, and going along
					// either diagonal adds 3 or 6, so no step along a line direction keeps the
					// type; e.g. (0,0) is 1, (1,0) is 2 and (0,1) is 3.
					balls[n++] = new int[] { x, y, (x + 2 * y) % 7 + 1 };
				}
			}
		}
		// The preview "111" makes all three of the next balls type 1.
		save(0, 0, false, "111", balls);
	}

	/**
	 * The declaring class is passed in because the field may live on a superclass of the owner's
	 * runtime class, where getDeclaredField on the runtime class would not find it.
	 */
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * setup() takes the activity through create, start and resume; idling the main looper for 100
	 * ms lets the work posted during startup run before any check.
	 */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(SelratroActivity.class).setup();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		activity = controller.get();
		// The activity keeps its SelratroManager in the field named components, and the board is
		// read from that manager.
		manager = (SelratroManager) field(activity, SelratroActivity.class, "components");
		board = manager.getGame();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Cell size is the view's width split in nine, and the event lands at the cell's centre; with
	 * a width of 900, touch at (2,3) goes to (250,350).
	 */
	private void touch(int action, int x, int y) {
		final View view = activity.findViewById(R.id.selratroArea);
		final int cell = view.getWidth() / 9;
		// Every event carries down and event times of 0, so a test that needs time to pass between
		// events has to sleep in real time.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * cell + cell / 2, y * cell + cell / 2, 0));
	}

	/**
	 * A press and a release on the same cell, with no move between them.
	 */
	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private int cell(int x, int y) {
		return board.getCell(new Point(x, y));
	}

	private int balls() {
		int count = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				count += cell(x, y) != 0 ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * Reads the plugin behind the view with this id, then the image path that plugin holds.
	 */
	private String image(int id) throws Exception {
		final Object plugin = field(activity.findViewById(id), SelratroComponent.class, "plugin");
		return (String) field(plugin, ImagePlugin.class, "imagePath");
	}

	@Test
	public void firstStartPlacesFiveBallsAndPromptsForInstructions() throws Exception {
		start();
		assertEquals(5, balls());
		assertEquals(3, board.getPreview().length);
		assertEquals(activity.getString(R.string.instructionsPrompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleClickShowsInstructions() throws Exception {
		start();
		activity.findViewById(R.id.gameTitle).performClick();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.instructions), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void startButtonBeginsNewGameAndKeepsHigherScore() throws Exception {
		// A saved score of 20 above a high score of 10: starting a new game resets the score but
		// keeps 20 as the high score.
		save(20, 10, false, "123", new int[] { 0, 0, 1 });
		start();
		activity.findViewById(R.id.button).performClick();
		assertEquals(5, balls());
		assertEquals(0, board.getScore());
		assertEquals(20, board.getHighScore());
	}

	@Test
	public void touchOnBallSelectsItAndOnEmptyCellDoesNothing() throws Exception {
		save(0, 0, false, "123", new int[] { 2, 3, 1 });
		start();
		// An empty cell with nothing selected: no selection is made and the board does not change.
		tap(5, 5);
		assertNull(manager.getSelection());
		assertEquals(1, balls());
		tap(2, 3);
		assertEquals(new Point(2, 3), manager.getSelection());
		// A pause and resume while the pulse runs keeps one tick every 65 ms.
		final Object grid = field(activity.findViewById(R.id.selratroArea), SelratroComponent.class, "plugin");
		controller.pause().resume();
		ShadowLooper.idleMainLooper(650, TimeUnit.MILLISECONDS);
		assertEquals(11, field(grid, GridRenderer.class, "animFrame"));
	}

	@Test
	public void devicesRegisteredAgainDrawTheirBitmaps() throws Exception {
		start();
		for (int id : new int[] { R.id.selratroArea, R.id.kingImage }) {
			final View view = activity.findViewById(id);
			final Device device = (Device) field(view, SelratroComponent.class, "plugin");
			manager.unregister(device);
			manager.register(device);
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		final Object king = field(activity.findViewById(R.id.kingImage), SelratroComponent.class, "plugin");
		assertFalse(((Bitmap) field(king, ImagePlugin.class, "bitmap")).isRecycled());
	}

	@Test
	public void tapMovesBallToReachableCellAndPlacesPreview() throws Exception {
		// (8,8) is walled in by the balls at (7,8) and (8,7).
		save(0, 0, false, "456", new int[] { 0, 0, 1 }, new int[] { 7, 8, 2 }, new int[] { 8, 7, 3 });
		start();
		tap(0, 0);
		tap(8, 8);
		// The target is walled in, so the ball stays where it was and remains selected.
		assertEquals(0, cell(8, 8));
		assertEquals(new Point(0, 0), manager.getSelection());

		tap(4, 4);
		assertEquals(1, cell(4, 4));
		assertNull(manager.getSelection());
		final int[] placed = new int[8];
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				placed[cell(x, y)]++;
			}
		}
		// Counts by type: 75 empty cells, the moved ball of type 1, the two wall balls of types 2
		// and 3, and the preview's types 4, 5 and 6 placed after the move.
		assertArrayEquals(new int[] { 75, 1, 1, 1, 1, 1, 1, 0 }, placed);
		assertEquals(3, board.getPreview().length);
	}

	@Test
	public void dragMovesBallOnlyWhenReleasedLateOnEmptyCell() throws Exception {
		save(0, 0, false, "123", new int[] { 0, 0, 5 });
		start();
		// A drag released at once leaves the ball at (0,0); the same drag released after a 150 ms
		// sleep moves it to (3,0).
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 1, 0);
		touch(MotionEvent.ACTION_UP, 3, 0);
		assertEquals(5, cell(0, 0));

		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 1, 0);
		Thread.sleep(150);
		touch(MotionEvent.ACTION_UP, 3, 0);
		assertEquals(5, cell(3, 0));
	}

	@Test
	public void lineOfFiveVanishesAndScoreCounterCountsUp() throws Exception {
		// Four type-1 balls fill (0,0) to (3,0); moving the fifth from (5,5) to (4,0) completes
		// the row, and five balls at 2 points each score 10.
		save(0, 0, false, "234", new int[] { 0, 0, 1 }, new int[] { 1, 0, 1 }, new int[] { 2, 0, 1 },
				new int[] { 3, 0, 1 }, new int[] { 5, 5, 1 });
		start();
		tap(5, 5);
		tap(4, 0);
		assertEquals(0, balls());
		assertEquals(10, board.getScore());
		final Object counter = field(activity.findViewById(R.id.scoreArea),
				pk.selratro.lib.plugin.SelratroComponent.class, "plugin");
		// The counter first shows 0 and reaches 10 only after a second of main-looper time.
		assertEquals(0, field(counter, counter.getClass(), "shown"));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(10, field(counter, counter.getClass(), "shown"));
	}

	@Test
	public void filledBoardEndsGameAndIgnoresTouches() throws Exception {
		saveFilledBoard();
		start();
		// Moving (7,8) to (8,8) frees (7,8); with (0,8) and (8,0) that leaves three free cells,
		// which the three preview balls fill, so all 81 cells are taken.
		tap(7, 8);
		tap(8, 8);
		assertTrue(board.isGameOver());
		assertEquals(81, balls());
		// Once the game is over, a tap selects nothing.
		tap(4, 4);
		assertNull(manager.getSelection());
		// A restart reads back the saved game-over flag.
		controller.pause().stop().destroy();
		start();
		assertTrue(board.isGameOver());
	}

	@Test
	public void spritesFollowScoreAgainstHighScore() throws Exception {
		// A score of 0 has reached the high score 0, but the king needs a non-zero one.
		start();
		assertEquals("raspberry_with_leaves.png", image(R.id.kingImage));
		controller.pause().stop().destroy();

		// A score of 8 under a high score of 10 shows the plain sprites; the cleared row raises
		// the score to 18, past 10, and both images change.
		save(8, 10, false, "234", new int[] { 0, 0, 1 }, new int[] { 1, 0, 1 }, new int[] { 2, 0, 1 },
				new int[] { 3, 0, 1 }, new int[] { 5, 5, 1 });
		start();
		assertEquals("raspberry_with_leaves.png", image(R.id.kingImage));
		assertEquals("player.png", image(R.id.playerImage));
		tap(5, 5);
		tap(4, 0);
		assertEquals("king.png", image(R.id.kingImage));
		assertEquals("fresh_king.png", image(R.id.playerImage));
	}

	@Test
	public void pauseSavesGameAndNextStartRestoresIt() throws Exception {
		save(0, 0, false, "234", new int[] { 0, 0, 1 }, new int[] { 1, 0, 1 }, new int[] { 2, 0, 1 },
				new int[] { 3, 0, 1 }, new int[] { 5, 5, 1 }, new int[] { 7, 7, 6 });
		start();
		tap(5, 5);
		tap(4, 0);
		controller.pause().stop().destroy();

		start();
		assertEquals(10, board.getScore());
		// Clearing a line places no preview balls, so only the type-6 ball at (7,7) remains and
		// the preview is still 2, 3, 4.
		assertEquals(1, balls());
		assertEquals(6, cell(7, 7));
		assertArrayEquals(new int[] { 2, 3, 4 }, board.getPreview());
	}
}
