package gles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.effects2.EffectPack;
import engine.RenderContext;
import engine.Tool;
import scene.InputEvent2;
import scene.RenderTarget;
import scene.SceneState;
import touch.gesture.TouchGestureDetector;

/**
 * Draws the scene of the last scene pack it was handed. Packs, touches and sensor values may
 * arrive from any thread; the scene is built, advanced and drawn on the GL thread. Back posts
 * message 1 (exit) to the host's handler.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    private final Context context;
    private final Handler handler;
    private final float accelMax;
    private final AtomicReference<InputEvent2> pending = new AtomicReference<>();
    private final RenderContext renderContext;
    private final RenderTarget target = new RenderTarget();
    private final Tool tool = new Tool();
    private final SceneState state = new SceneState();
    private final TouchGestureDetector touchDetector;
    private InputEvent2 pack;
    private long lastFrame;

    /**
     * Draws the default effect, for screens that only show it.
     */
    public GameRenderer(Context context) {
        this(context, 0, null);
        handleInputEvent(new EffectPack());
    }

    public GameRenderer(Context context, float accelMax, Handler handler) {
        this.context = context;
        this.accelMax = accelMax;
        this.handler = handler;
        this.renderContext = new RenderContext(context);
        this.touchDetector = new TouchGestureDetector(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Queues the pack; the next frame releases the current one and builds this one's scene.
     */
    public void handleInputEvent(InputEvent2 event) {
        pending.set(event);
    }

    public void handleBackPressed() {
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    public void handleSensorValues(float[] values) {
        for (int i = 0; i < state.tilt.length; i++) {
            state.tilt[i] = values[i] / accelMax;
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        touchDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchDetector.onPointerUp(event.getPointerId(event.getActionIndex()));
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDetector.clearActivePointers(0, event.getX(), event.getY());
                break;
        }
    }

    /**
     * The wallpaper engine's name for handleTouchEvent.
     */
    public void handleTouch(MotionEvent event) {
        handleTouchEvent(event);
    }

    /**
     * A new context has lost the GL objects of the current pack, so it is built again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        pending.compareAndSet(null, pack);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        target.setSize(width, height);
        touchDetector.setViewport(width, height, width / 2f, height / 2f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        InputEvent2 next = pending.getAndSet(null);
        if (next != null) {
            if (pack != null) {
                pack.release();
            }
            pack = next;
            pack.createScene(context).populate(context, target, touchDetector, tool, state, renderContext);
        }
        long now = System.nanoTime();
        float dt = lastFrame == 0 ? 0 : (now - lastFrame) / 1e9f;
        lastFrame = now;

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (pack != null) {
            pack.scene.advance(dt);
            pack.scene.draw();
        }
    }
}
