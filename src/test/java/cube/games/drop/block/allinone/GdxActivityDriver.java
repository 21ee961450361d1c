package cube.games.drop.block.allinone;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import dalmelix.karavan.sudoku.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs a libGDX game activity (an {@link AndroidApplicationExtendedTimer}) under Robolectric:
 * <pre>
 * GdxActivityDriver&lt;DropBlock3D&gt; game = GdxActivityDriver.start(new Intent(context, DropBlock3D.class));
 * game.frames(10);                       // ten frames of the game's render()
 * game.tap(stage, 240, 400);             // a tap at a point of the game's stage, then one frame
 * game.until("the box lands", () -> ...); // frames until a check holds
 * game.controller().pause().stop().destroy();
 * </pre>
 * start() takes the activity through create, start and resume and renders its first frame, so the
 * listener is created with the game view's size. Frames run on the main looper, one each
 * {@link AndroidApplication#FRAME_MILLIS} of Robolectric's clock.
 */
public final class GdxActivityDriver<T extends Activity> {
	private final ActivityController<T> controller;

	private GdxActivityDriver(ActivityController<T> controller) {
		this.controller = controller;
	}

	/** Starts the activity that the Intent names and renders its first frame. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> GdxActivityDriver<T> start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			GdxActivityDriver<T> driver = new GdxActivityDriver<>(Robolectric.buildActivity(type, intent).setup());
			return driver.frames(1);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public T activity() {
		return controller.get();
	}

	/** The lifecycle controller: pause(), resume(), destroy()... */
	public ActivityController<T> controller() {
		return controller;
	}

	/** Advances Robolectric's clock by n frames; each runs the game's posted runnables, touches and render(). */
	public GdxActivityDriver<T> frames(int n) {
		for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(AndroidApplication.FRAME_MILLIS, TimeUnit.MILLISECONDS);
		return this;
	}

	/** Touches down and up at a point of the stage (its own coordinates), through the activity's window, then renders a frame. */
	public GdxActivityDriver<T> tap(Stage stage, float stageX, float stageY) {
		Vector2 screen = stage.stageToScreenCoordinates(new Vector2(stageX, stageY));
		touch(MotionEvent.ACTION_DOWN, screen.x, screen.y);
		touch(MotionEvent.ACTION_UP, screen.x, screen.y);
		return frames(1);
	}

	/** Taps the middle of an actor that is on a stage. */
	public GdxActivityDriver<T> tap(Actor actor) {
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return tap(actor.getStage(), centre.x, centre.y);
	}

	/** Sends one touch at a point of the game view (pixels from its top left) through the activity's window. */
	public void touch(int action, float viewX, float viewY) {
		int[] origin = new int[2];
		gameView().getLocationInWindow(origin);
		long time = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(time, time, action, origin[0] + viewX, origin[1] + viewY, 0);
		activity().dispatchTouchEvent(event);
		event.recycle();
	}

	/** What a test waits for. */
	public interface Check {
		boolean holds() throws Exception;
	}

	/** Runs frames until the check holds, for at most 30 s: libGDX's Timer counts real time, so it waits in real time too. */
	public GdxActivityDriver<T> until(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain: " + what);
			frames(1);
			Thread.sleep(5);
		}
		return this;
	}

	/** The libGDX view that startGame put into R.id.root_layout. */
	public View gameView() {
		return ((ViewGroup) activity().findViewById(R.id.root_layout)).getChildAt(0);
	}
}
