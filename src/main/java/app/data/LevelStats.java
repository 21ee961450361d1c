/*
 * Keeps per-level statistics in a lazily created singleton that maps level numbers to LevelRecord
 * objects and remembers a current level. Each one-argument getter or setter forwards to its
 * level-taking overload with getCurrentLevel(). Setters create a record for a level on first
 * write. Getters return 0 for a level with no record, so reads never add entries. setInstance lets
 * another instance, such as a deserialized one, replace the singleton.
 */
package app.data;

import java.io.Serializable;
import java.util.HashMap;

public class LevelStats implements Serializable {
  private static LevelStats instance;
  private int currentLevel;
  /**
   * Raw map keyed by autoboxed Integer level numbers; values are LevelRecord and are cast on every
   * read.
   */
  private HashMap levelRecords;

  private LevelStats() {
    currentLevel = 1;
    levelRecords = new HashMap();
  }

  public static LevelStats getInstance() {
    // Lazy creation is not synchronized; a new instance starts at level 1 with an empty map.
    if (instance == null) instance = new LevelStats();
    return instance;
  }

  public static void setInstance(LevelStats newInstance) {
    // A null argument is ignored and the existing instance is kept.
    if (newInstance != null) instance = newInstance;
  }

  public void setTotal(int total) {
    setTotal(total, getCurrentLevel());
  }

  public void setTotal(int total, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    // The first write for a level creates and stores a blank record, then sets the field; every
    // setter below repeats this pattern.
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setTotal(total);
  }

  public void setRatio(float ratio, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setRatio(ratio);
  }

  /**
   * Recomputes the ratio for levels 1, 2 and 3 only, as collected divided by total with the
   * divisor raised to at least 1. Example: collected 6 and total 8 give 0.75, while total 0 gives
   * collected / 1. Each call creates records for all three levels, even levels never written
   * before.
   */
  public void updateRatios() {
    int divisor1 = getTotal(1);
    // The float cast comes before the division, so 6 / 8 yields 0.75 rather than integer 0.
    setRatio((float)getCollected(1) / Math.max(1, divisor1), 1);
    int divisor2 = getTotal(2);
    setRatio((float)getCollected(2) / Math.max(1, divisor2), 2);
    int divisor3 = getTotal(3);
    setRatio((float)getCollected(3) / Math.max(1, divisor3), 3);
  }

  public long getTotalTime() {
    return getTotalTime(getCurrentLevel());
  }

  public long getTotalTime(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    // A missing level reads as 0 and no record is added.
    if (record != null) return record.getTotalTime();
    return 0L;
  }

  public int getBestCombo() {
    return getBestCombo(getCurrentLevel());
  }

  public int getBestCombo(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record != null) return record.getBestCombo();
    return 0;
  }

  public long getBestTime() {
    return getBestTime(getCurrentLevel());
  }

  public long getBestTime(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record != null) return record.getBestTime();
    return 0L;
  }

  public int getStreak() {
    return getStreak(getCurrentLevel());
  }

  public int getStreak(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record != null) return record.getStreak();
    return 0;
  }

  public int getCurrentLevel() {
    return currentLevel;
  }

  public int getCollected() {
    return getCollected(getCurrentLevel());
  }

  public int getCollected(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record != null) return record.getCollected();
    return 0;
  }

  public int getTotal() {
    return getTotal(getCurrentLevel());
  }

  public int getTotal(int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record != null) return record.getTotal();
    return 0;
  }

  public void setTotalTime(long totalTime) {
    setTotalTime(totalTime, getCurrentLevel());
  }

  public void setTotalTime(long totalTime, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setTotalTime(totalTime);
  }

  public void setBestCombo(int bestCombo) {
    setBestCombo(bestCombo, getCurrentLevel());
  }

  public void setBestCombo(int bestCombo, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setBestCombo(bestCombo);
  }

  public void setBestTime(long bestTime) {
    setBestTime(bestTime, getCurrentLevel());
  }

  public void setBestTime(long bestTime, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setBestTime(bestTime);
  }

  public void setStreak(int streak) {
    setStreak(streak, getCurrentLevel());
  }

  public void setStreak(int streak, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setStreak(streak);
  }

  public void setCurrentLevel(int level) {
    // This only changes which level the one-argument methods use; no record is created until a
    // setter runs.
    currentLevel = level;
  }

  public void setCollected(int collected) {
    setCollected(collected, getCurrentLevel());
  }

  public void setCollected(int collected, int level) {
    LevelRecord record = (LevelRecord)levelRecords.get(level);
    if (record == null) {
      record = new LevelRecord();
      levelRecords.put(level, record);
    }
    record.setCollected(collected);
  }
}
