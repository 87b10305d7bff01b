package pk.selratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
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

import pk.selratro.game.Board;
import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.plugin.SelratroManager;

/**
 * Plays the game through the started activity, its views and real touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ActivityController<SelratroActivity> controller;
	private SelratroActivity activity;
	private SelratroManager manager;
	private Board board;

	/** Writes a saved game, cells given as {x, y, type}, the way Board.saveState does. */
	static void save(int score, int highScore, boolean gameOver, String preview, int[]... balls) {
		final char[] grid = new char[81];
		Arrays.fill(grid, '0');
		for (int[] ball : balls) {
			grid[ball[0] * 9 + ball[1]] = (char) ('0' + ball[2]);
		}
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("pk.selratro.SelratroActivity", Context.MODE_PRIVATE).edit()
				.putString("grid", new String(grid)).putString("preview", preview)
				.putInt("score", score).putInt("hignScore", highScore)
				.putBoolean("gameOver", gameOver).commit();
	}

	static Object field(Object owner, Class<?> type, String name) throws Exception {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(SelratroActivity.class).setup();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		activity = controller.get();
		manager = (SelratroManager) field(activity, SelratroActivity.class, "components");
		board = manager.getGame();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void touch(int action, int x, int y) {
		final View view = activity.findViewById(R.id.selratroArea);
		final int cell = view.getWidth() / 9;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * cell + cell / 2, y * cell + cell / 2, 0));
	}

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

	private String image(int id) throws Exception {
		final Object plugin = field(activity.findViewById(id), pk.selratro.lib.plugin.SelratroComponent.class, "plugin");
		return (String) field(plugin, pk.selratro.lib.plugin.ImagePlugin.class, "imagePath");
	}

	@Test
	public void firstStartPlacesFiveBallsAndPromptsForInstructions() throws Exception {
		start();
		assertEquals(5, balls());
		assertEquals(3, board.getPreview().length);
		assertEquals(activity.getString(R.string.instructionsPrompt), ShadowToast.getTextOfLatestToast());
	}
}
