/*
 * Keeps one shared counter of unlocked bonus buttons; getInstance and current return the same
 * object.
 */
package app.model;

import java.io.Serializable;

/**
 * How many bonus buttons are unlocked (0 to 3); saved with the game.
 */
public class BonusCounter implements Serializable {

	private static final long serialVersionUID = 1L;

	private static BonusCounter instance = new BonusCounter();

	private int count;

	public static BonusCounter getInstance() {
		return instance;
	}

	public static BonusCounter current() {
		return instance;
	}

	/**
	 * Replaces the shared counter, so later getInstance and current calls return the given object.
	 */
	public static void restore(BonusCounter counter) {
		instance = counter;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
