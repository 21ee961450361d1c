package scene;

import android.opengl.Matrix;

import touch.gesture.PointerState;
import touch.gesture.TouchGestureDetector;

/**
 * Looks straight down on the XZ plane and pans while a finger drags on either half of the screen.
 */
public class Camera {
    static final float HEIGHT = 6f;
    static final float PAN = 0.0005f;
    private final TouchGestureDetector touch;

    public Camera(TouchGestureDetector touch) {
        this.touch = touch;
    }

    public void update(float delta, float[] viewMatrix) {
        PointerState left = touch.getPointerState(1);
        PointerState right = touch.getPointerState(2);
        float x = (left.getDeltaX() + right.getDeltaX()) * PAN;
        float z = (left.getDeltaY() + right.getDeltaY()) * PAN;
        Matrix.setLookAtM(viewMatrix, 0, x, HEIGHT, z, x, 0, z, 0, 0, -1);
    }
}
