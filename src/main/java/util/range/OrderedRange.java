package util.range;

/**
 * A {@link Range} that can compare values and test them against its bounds.
 * The end points must implement
 * {@linkplain java.lang.Comparable Comparable}.
 */
public interface OrderedRange extends Range {

  /**
   * Are {@code a} and {@code b} in an Ordered pair.
   *
   * @param a - left element.
   * @param b - right element.
   * @return true - if a and b form an ordered pair.
   */
  public boolean areOrdered(final Comparable a, final Comparable b);

  /**
   * Return whether this Range contains value.
   *
   * @param value - whose membership in this Range will be checked.
   * @return true - if and only if value is contained by and belongs
   * to this Range.
   */
  public boolean contains(final Comparable value);

  /**
   * Get if this {@code OrderedRange} is empty. An {@code OrderedRange} is
   * Empty if it represents no values, such as [5..4].
   *
   * @return - true if Empty.
   */
  @Override
  public boolean isEmpty();

}
