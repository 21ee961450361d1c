package app.model;

/**
 * The level being played in level mode, the level reached, and its move limit.
 */
public class LevelInfo {

	private static final LevelInfo instance = new LevelInfo();

	private int level = 1;
	private int targetLevel = 1;
	private int limit = 30;

	public static LevelInfo getInstance() {
		return instance;
	}

	public int getLevel() {
		return level;
	}

	public int getTargetLevel() {
		return targetLevel;
	}

	public int getLimit() {
		return limit;
	}

	/** Back to the level reached. */
	public void reset() {
		level = targetLevel;
	}
}
