package scene;

import android.content.Context;

import engine.ResourceSet;
import engine.TextureSet;

/**
 * A scene pack that a GL host hands to its renderer: the renderer builds the scene and its
 * textures on the GL thread and releases the pack when another one replaces it.
 */
public abstract class InputEvent2 {
    public final ResourceSet resources = new ResourceSet();
    public final TextureSet textures = new TextureSet(resources);
    public Scene scene;

    public abstract Scene createScene(Context context);

    public abstract void release();
}
