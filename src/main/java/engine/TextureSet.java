package engine;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.SparseArray;

import model.TextureFactory;

/**
 * The textures of a scene pack by texture unit (GLES20.GL_TEXTURE0...). Each one is also kept in
 * the pack's resources, which delete it.
 */
public class TextureSet {
    private final SparseArray<Texture> units = new SparseArray<>();
    private final ResourceSet resources;

    public TextureSet(ResourceSet resources) {
        this.resources = resources;
    }

    public void addTexture(Texture texture, int unit) {
        units.put(unit, texture);
        resources.add(texture);
    }

    /**
     * The drawable is decoded on the first bind, which runs on the GL thread.
     */
    public void loadTexture(int resId, int unit, Info.ImageFormat format) {
        addTexture(new Texture(0, resId), unit);
    }

    public void bind(Resources res) {
        for (int i = 0; i < units.size(); i++) {
            Texture texture = units.valueAt(i);
            if (texture.id == 0) {
                TextureFactory.load(texture, res);
            }
            GLES20.glActiveTexture(units.keyAt(i));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
