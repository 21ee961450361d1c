package dalmelix.karavan.sudoku.dgEngine.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import gles.GameRenderer;

/**
 * Wallpaper service whose engine draws through a GLSurfaceView bound to the
 * wallpaper's surface. Frames are requested on demand at a fixed frame rate
 * while the wallpaper is visible.
 */

public abstract class GLWallpaperService extends WallpaperService {
	/**
	 * Divisor for the frame delay, so it must be positive: 30 gives 1000 / 30 = 33 ms per frame
	 * (integer division).
	 */
	int frameRate = 30;
	boolean debugLogging = false;

	/**
	 * Class implementing the Engine of the WallpaperService. This is meant to
	 * be extended if one needs to add custom initialization or functionality to
	 * the service engine.
	 */

	public abstract class GLEngine extends Engine {
		private boolean rendererSet = false;
		private GameRenderer renderer;
		private WallpaperGLSurfaceView glView;
		private Handler handler = new Handler();
		private Boolean paused = false;

		// This handles the display of the next frame
		private final Runnable renderTask = new Runnable() {
			public void run() {
				scheduleRender();
			}
		};

		// This task simply sets up the next frame to be drawn
		void scheduleRender() {
			// Drops any pending task first, so repeated calls keep only one frame loop queued
			// instead of stacking several.
			handler.removeCallbacks(renderTask);
			if (!paused) {
				// The task reposts itself, so frames continue until paused is set; the next run
				// then posts nothing and the loop ends.
				handler.postDelayed(renderTask, 1000 / frameRate);
				glView.requestRender();
			}
		}

		/**
		 * GLSurfaceView accepts the client version only before a renderer is set, so call this
		 * before setRenderer.
		 */
		protected void setContextVersion(int version) {
			glView.setEGLContextClientVersion(version);
		}

		protected void setPreserveContextOnPause(boolean retainContext) {
			glView.setPreserveEGLContextOnPause(retainContext);
		}

		/**
		 * The renderer must be a GameRenderer, since touches are forwarded to it; the render mode
		 * is set after setRenderer, which GLSurfaceView requires.
		 */
		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			this.renderer = (GameRenderer) renderer;
			glView.setRenderer(renderer);

			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			rendererSet = true;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			glView = new WallpaperGLSurfaceView(GLWallpaperService.this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glView.detachView();
		}

		@Override
		public void onTouchEvent(final MotionEvent event) {
			// Touches run on the GL thread so the renderer is only touched from the thread that
			// draws.
			final MotionEvent copy = MotionEvent.obtain(event);
			this.glView.queueEvent(new Runnable() {
				public void run() {					
					renderer.handleTouch(copy);
					copy.recycle();
				}
			});
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			// Visibility changes before a renderer is set are ignored, so the frame loop starts
			// only once drawing is possible.
			if (rendererSet) {
				if (visible) {
					glView.onResume();
					paused = false;
					scheduleRender();
				} else {
					glView.onPause();
					paused = true;
				}
			}
		}

		// GLSurfaceView that draws into the engine's wallpaper surface
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			public void detachView() {
				// The view is never attached to a window, so this detach call is what stops its GL
				// thread.
				super.onDetachedFromWindow();
			}

			@Override
			public SurfaceHolder getHolder() {
				// Hands out the wallpaper's surface holder so GL draws into the wallpaper instead
				// of a window of its own.
				return GLEngine.this.getSurfaceHolder();
			}
		}
	}
}
