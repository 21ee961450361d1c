package app.model;

import com.badlogic.gdx.math.GridPoint2;

/**
 * Offset patterns (x = column, y = row) that GameBoard.findGroups tries from a seed cell before
 * it looks for straight runs; the link board uses straight runs only.
 */
public final class Directions {

	public static final GridPoint2[][] patterns = new GridPoint2[0][];

	private Directions() {
	}
}
