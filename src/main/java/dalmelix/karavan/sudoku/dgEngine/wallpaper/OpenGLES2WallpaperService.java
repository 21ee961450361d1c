/*
 * Supplies a wallpaper engine that sets up an OpenGL ES 2.0 context and installs the renderer a
 * subclass creates, leaving all drawing to that renderer.
 */
package dalmelix.karavan.sudoku.dgEngine.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public abstract class OpenGLES2WallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new OpenGLES2Engine();
	}

	/**
	 * setRenderer casts the result to GameRenderer, so the renderer must be one.
	 */
	public abstract GLSurfaceView.Renderer createRenderer();

	class OpenGLES2Engine extends GLEngine {
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Runs first because it creates the GL view that the setters below act on.
			super.onCreate(surfaceHolder);

			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getDeviceConfigurationInfo();

			// Request an OpenGL ES 2.0 compatible context.
			setContextVersion(2);
			setPreserveContextOnPause(true);
			GLSurfaceView.Renderer renderer = createRenderer();
			setRenderer(renderer);
		}
	}

}
