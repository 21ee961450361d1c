package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Stand-in for libGDX's Android backend activity. The game view fills its parent; the listener is
 * created once the view has a size, then resized, and rendered on every frame that the main looper
 * runs (one each {@link #FRAME_MILLIS} while the activity is resumed); pause, resume and dispose
 * follow the activity. Runnables posted to it and the view's touches run at the start of a frame.
 */
public class AndroidApplication extends Activity implements Application {
	/** Time between two frames on the main looper. */
	public static final long FRAME_MILLIS = 16;

	static {
		GdxNativesLoader.load();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Array<Runnable> runnables = new Array<>();
	private final Array<LifecycleListener> lifecycleListeners = new Array<>();
	private final Runnable frame = this::frame;
	private ApplicationListener listener;
	private View view;
	private AndroidGraphics graphics;
	private AndroidInput input;
	private Files files;
	private Audio audio;
	private Net net;
	private GL20 gl;
	private ApplicationLogger logger;
	private int logLevel = LOG_INFO;
	private boolean created;
	private boolean resumed;
	private int width, height;

	/** Returns the game view, to be added to the layout; the listener starts once it has a size. */
	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		view = new View(this);
		// A plain View with no GL surface: the real backend renders on a GLSurfaceView's own
		// thread, while here frames run on the main thread.
		gl = AndroidGL20.create();
		graphics = new AndroidGraphics(view, gl, config);
		input = new AndroidInput(this, view);
		files = new AndroidFiles(this);
		// No sound is played: audio is libGDX's mock, unlike the real backend's Android audio.
		audio = new MockAudio();
		net = new HeadlessNet(new HeadlessApplicationConfiguration());
		if (config.useWakelock) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (config.hideStatusBar) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (config.useImmersiveMode) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		useGdx();
		return view;
	}

	private void useGdx() {
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.audio = audio;
		Gdx.net = net;
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		// Unlike the real backend, GL ES 3.x is never offered, so Gdx.gl30 and later stay null.
		Gdx.gl30 = null;
		Gdx.gl31 = null;
		Gdx.gl32 = null;
	}

	private void frame() {
		if (!resumed) return;
		handler.postDelayed(frame, FRAME_MILLIS);
		if (view.getWidth() == 0 || view.getHeight() == 0) return;
		if (!created) {
			view.requestFocus();
			listener.create();
			created = true;
		}
		if (view.getWidth() != width || view.getHeight() != height) {
			width = view.getWidth();
			height = view.getHeight();
			listener.resize(width, height);
		}
		graphics.updateTime();
		Array<Runnable> due;
		synchronized (runnables) {
			due = new Array<>(runnables);
			runnables.clear();
		}
		for (Runnable runnable : due) runnable.run();
		graphics.incrementFrameId();
		listener.render();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null) return;
		useGdx();
		if (created) {
			for (LifecycleListener l : lifecycleListeners) l.resume();
			listener.resume();
		}
		resumed = true;
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!resumed) return;
		resumed = false;
		handler.removeCallbacks(frame);
		if (created) {
			for (LifecycleListener l : lifecycleListeners) l.pause();
			listener.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(frame);
		if (created) {
			for (LifecycleListener l : lifecycleListeners) l.dispose();
			listener.dispose();
			created = false;
		}
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Net getNet() {
		return net;
	}

	@Override
	public void log(String tag, String message) {
		// Messages go straight to Log, never to the logger set by setApplicationLogger, which the
		// real backend logs through.
		if (logLevel >= LOG_INFO) Log.i(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) Log.i(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message, exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		logger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return logger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return Debug.getNativeHeapAllocatedSize();
	}

	@Override
	public Preferences getPreferences(String name) {
		return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	@Override
	public Clipboard getClipboard() {
		// No clipboard here; the real backend gives one backed by Android's clipboard service.
		return null;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void exit() {
		handler.post(this::finish);
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		lifecycleListeners.add(listener);
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		lifecycleListeners.removeValue(listener, true);
	}
}
