package engine;

/**
 * Scratch matrices shared by the entities of a scene while they draw, so a frame allocates none.
 */
public class Tool {
    public final float[] viewProjection = new float[16];
    public final float[] mvp = new float[16];
}
