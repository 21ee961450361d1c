package dalmelix.minesweeper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts PlayActivity with StartActivity's Intent and plays it through the board view's touches.
 * {@link #layMines} replaces the random mines with known ones, so a test can name safe cells.
 */
final class MinesDriver {
	final ActivityController<PlayActivity> controller;
	final PlayActivity activity;

	private MinesDriver(ActivityController<PlayActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The Intent StartActivity sends, with extra GAMEPLAY = the variant's ordinal. */
	static Intent intent(Game.GameVariant variant) {
		return new Intent(context(), PlayActivity.class).putExtra(PlayActivity.GAME_TYPE_EXTRA, variant.ordinal());
	}

	/**
	 * Starts the classic game on a 9x9 board; the first tap moves only a mine under it. GamePrefs
	 * keeps the preferences of the process's first test, so its keys are written through it.
	 */
	static MinesDriver start() {
		GamePrefs.setBoardType(context(), Game.Preset.easy_9_9);
		GamePrefs.getPrefs(context()).edit().putBoolean("firstTapField", false).commit();
		return start(Game.GameVariant.MINESWEEPER);
	}

	static MinesDriver start(Game.GameVariant variant) {
		// The game outlives its screens and keeps the open/flag tap mode; each test starts in open mode.
		Game.getInstance().setHintsEnabled(true);
		MinesDriver driver = new MinesDriver(Robolectric.buildActivity(PlayActivity.class, intent(variant)).setup());
		ShadowLooper.idleMainLooper();
		return driver;
	}

	Game game() {
		return Game.getInstance();
	}

	/** Mines exactly at the given {row, col} pairs; totals and counters as a new board has them. */
	void layMines(int[]... mines) {
		Game game = game();
		for (int row = 0; row < game.getHeight(); row++)
			for (int col = 0; col < game.getWidth(); col++)
				game.getCell(row, col).setMine(false);
		for (int[] mine : mines) game.getCell(mine[0], mine[1]).setMine(true);
		game.resetAdjacentCounts();
		game.computeAdjacentCounts();
		try {
			java.lang.reflect.Field total = Game.class.getDeclaredField("totalMines");
			total.setAccessible(true);
			total.setInt(game, mines.length);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		game.setMinesLeft(mines.length);
		game.setSafeCellsLeft(game.getWidth() * game.getHeight() - mines.length);
	}

	BoardView board() {
		return (BoardView) activity.findViewById(R.id.minesweeper_board);
	}

	private void touch(int row, int col, int action) {
		Rect bounds = game().getCell(row, col).getBounds();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0);
		board().dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int row, int col) {
		touch(row, col, MotionEvent.ACTION_DOWN);
		touch(row, col, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
	}

	void longPress(int row, int col) {
		touch(row, col, MotionEvent.ACTION_DOWN);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		touch(row, col, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	void seconds(int seconds) {
		ShadowLooper.idleMainLooper(seconds * 1000L, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The drawable id last set as the face button's background. */
	int face() {
		return shadowOf(activity.findViewById(R.id.buttonBegin).getBackground()).getCreatedFromResId();
	}

	/** The drawable id shown by a LED digit view. */
	int digit(int id) {
		return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
