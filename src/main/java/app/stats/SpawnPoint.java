package app.stats;

/**
 * A box of a start layout: its value, position and turn about the vertical axis in degrees.
 */
public class SpawnPoint {
    private final int value;
    private final float x;
    private final float y;
    private final float z;
    private final float angle;

    public SpawnPoint(int value, float x, float y, float z) {
        this(value, x, y, z, 0f);
    }

    public SpawnPoint(int value, float x, float y, float z, float angle) {
        this.value = value;
        this.x = x;
        this.y = y;
        this.z = z;
        this.angle = angle;
    }

    public int getValue() {
        return value;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getAngle() {
        return angle;
    }
}
