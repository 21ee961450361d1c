package engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The GL textures a scene pack owns; clear() deletes them.
 */
public class ResourceSet {
    private final List<Texture> textures = new ArrayList<>();

    public void add(Texture texture) {
        textures.add(texture);
    }

    public void clear() {
        for (Texture texture : textures) {
            texture.release();
        }
        textures.clear();
    }
}
