/*
 * Clamps a value into [minValue, maxValue]; clamp(0, 10, 12) gives 10 and clamp(0, 10, -3) gives
 * 0.
 */
package app.data;

public abstract class MathUtil {
  public static double clamp(double minValue, double maxValue, double value) {
    double result = minValue;
    // A NaN value fails both comparisons and is returned as is.
    if (!(value < minValue)) {
      if (value > maxValue) {
        result = maxValue;
      } else {
        result = value;
      }
    }
    return result;
  }
}
