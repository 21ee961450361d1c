package shapes;

public abstract class ShapeMath {

  public static final float sqrt2 = (float) Math.sqrt(2);
  public static final float sqrt3 = (float) Math.sqrt(3);

  /**
   * Snap the given component to the pixel grid and add the pixel offset. Makes shapes look
   * crisper.
   */
  public static float snap(float component, float pixelSize, float pixelOffset) {
    // Example: 3.6 with pixel size 2 and offset 1 gives round(1.8) = 2, times 2, plus 1, so 5.
    return Math.round(component / pixelSize) * pixelSize + pixelOffset;
  }
}
