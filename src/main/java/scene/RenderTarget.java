package scene;

import android.opengl.Matrix;

/**
 * The surface a scene draws into: its size and the projection that fits it.
 */
public class RenderTarget {
    public int width;
    public int height;
    public final float[] projection = new float[16];

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        Matrix.perspectiveM(projection, 0, 45f, (float) width / height, 0.1f, 100f);
    }
}
