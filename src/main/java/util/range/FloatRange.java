/*
 * An inclusive float range implementing OrderedRange. It unboxes each Comparable argument as a
 * Number to float. When lower is not at most upper, the range is empty. All empty ranges compare
 * equal to each other and hash to -1.
 */
package util.range;

final class FloatRange implements OrderedRange {

  private final float lower;
  private final float upper;

  public FloatRange(final float lower, final float upper) {
    this.lower = lower;
    this.upper = upper;
  }

  @Override
  public boolean areOrdered(final Comparable a, final Comparable b) {
    // A Comparable that is not a Number throws ClassCastException here.
    return isOrderedFloat(((Number) a).floatValue(), ((Number) b).floatValue());
  }

  @Override
  public boolean contains(final Comparable value) {
    return containsFloat(((Number) value).floatValue());
  }

  public boolean containsFloat(final float value) {
    return (value >= lower) && (value <= upper);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FloatRange)) {
      return false;
    }
    // Any two empty ranges are equal regardless of their bounds; for example, 5..4 equals 9..1.
    return (isEmpty() && ((FloatRange) obj).isEmpty()) ? true : (lower == ((FloatRange) obj).lower)
        && (upper == ((FloatRange) obj).upper);
  }

  @Override
  public Float upperBound() {
    return upper;
  }

  @Override
  public Float lowerBound() {
    return lower;
  }

  public boolean isOrderedFloat(final float a, final float b) {
    return a <= b;
  }

  @Override
  public int hashCode() {
    if (isEmpty()) {
      return -1;
    } else {
      // The ternary folds -0.0f into 0.0f, because -0.0f == 0.0f is true. This keeps hashCode
      // consistent with equals, which treats the two zeros as equal.
      return Float.floatToIntBits(lower == 0.0f ? 0.0f : lower) * 31
          + Float.floatToIntBits(upper == 0.0f ? 0.0f : upper);
    }
  }

  @Override
  public boolean isEmpty() {
    // The negated form also makes a range with a NaN bound empty, since any comparison with NaN is
    // false.
    return !(lower <= upper);
  }
  
  

  @Override
  public String toString() {
    return lower + ".." + upper;
  }
}
