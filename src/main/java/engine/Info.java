package engine;

/**
 * Formats of the images that a scene pack loads as textures.
 */
public final class Info {

    private Info() {
    }

    public enum ImageFormat {
        PNG
    }
}
