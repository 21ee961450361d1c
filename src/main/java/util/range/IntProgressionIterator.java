package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
  
  private final int end;
  private final int step;
  private boolean hasMore;
  private int next;

  /**
   * Emits start, start+step, ... up to and including end. For example, 1, 7, 3 yields 1, 4, 7.
   */
  public IntProgressionIterator(final int start, final int end, final int step) {
    this.step = step;
    this.end = end;
    if (step > 0) {
      this.hasMore = start <= end;
    } else {
      this.hasMore = start >= end;
    }
    // An empty progression parks next on end, so the first nextInt() call takes the end branch and
    // throws.
    this.next = !hasMore ? end : start;
  }

  // Returns the current value and advances by step until the end is reached.
  @Override
  public int nextInt() {
    final int value = this.next;
    // Stops only on exact equality, so end must be reachable from start in whole steps.
    if ((value == end)) {
      if (!hasMore) {
        throw (new NoSuchElementException());
      } else this.hasMore = false;
    } else net();
    return value;
  }
  
  @Override
  public boolean hasNext() {
    return hasMore;
  }

  private void net() {
    this.next += step;
  }
}
