package engine;

import android.opengl.GLES20;

/**
 * A GL texture. One made from a drawable keeps its resource id and gets its GL id when it is
 * first bound.
 */
public class Texture {
    public int id;
    public final int resId;

    public Texture(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    public void release() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
            id = 0;
        }
    }
}
