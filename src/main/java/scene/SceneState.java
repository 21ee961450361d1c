package scene;

/**
 * Input a scene may follow besides touches: the accelerometer, as a share of its range.
 */
public class SceneState {
    public final float[] tilt = new float[3];
}
