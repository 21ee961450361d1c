package util.range;

/**
 * A range defined by a lower and an upper bound, both inclusive.
 */
public interface Range {

  /**
   * Default utility class for compatible ranges.
   */
  public abstract static class RangeUtils {

    /**
     * Check inverted.
     *
     * @param rng - the Range whose end points if inverted should be checked.
     * @return true - if the lower bound is greater than the upper bound.
     */
    public static boolean isInverted(final Range rng) {
      // This relies on the bound type's compareTo. A null lower bound throws, and bounds of
      // different types may fail the cast.
      return rng.lowerBound().compareTo(rng.upperBound()) > 0;
    }
  }

  public Comparable lowerBound();

  public Comparable upperBound();

  public boolean isEmpty();
}
