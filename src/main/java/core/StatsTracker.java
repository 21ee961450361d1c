package core;

/**
 * Counts how often the player uses a booster in this session.
 */
public class StatsTracker {

	private static final StatsTracker instance = new StatsTracker();

	private int rotations;

	public static StatsTracker getInstance() {
		return instance;
	}

	public void onRotationUsed() {
		rotations++;
	}
}
