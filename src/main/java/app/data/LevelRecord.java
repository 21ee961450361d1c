/*
 * Holds one level's statistics: total and best times, best combo, streak, collected and total
 * counts, and a ratio. It is Serializable so it can be stored inside the LevelStats map.
 */
package app.data;

import java.io.Serializable;

public class LevelRecord implements Serializable {
  private long totalTime;
  private int bestCombo;
  private long bestTime;
  private int streak;
  private int collected;
  private int total;
  /**
   * LevelStats.updateRatios writes this as collected divided by total, with the divisor at least
   * 1.
   */
  private float ratio;

  public long getTotalTime() {
    return totalTime;
  }

  public int getBestCombo() {
    return bestCombo;
  }

  public long getBestTime() {
    return bestTime;
  }

  public int getStreak() {
    return streak;
  }

  public int getCollected() {
    return collected;
  }

  public int getTotal() {
    return total;
  }

  public void setTotalTime(long newTotalTime) {
    totalTime = newTotalTime;
  }

  public void setBestCombo(int newBestCombo) {
    bestCombo = newBestCombo;
  }

  public void setBestTime(long newBestTime) {
    bestTime = newBestTime;
  }

  public void setStreak(int newStreak) {
    streak = newStreak;
  }

  public void setCollected(int newCollected) {
    collected = newCollected;
  }

  public void setTotal(int newTotal) {
    total = newTotal;
  }

  public void setRatio(float newRatio) {
    ratio = newRatio;
  }
}
