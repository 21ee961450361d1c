package model;

import java.util.List;
import java.util.Random;

import app.model.BlockStyle;
import app.model.GameBoard;
import layout.LayoutPattern;

/**
 * Scripted board layouts of the tutorial steps, one row of slot patterns per step.
 */
public final class BoardLayouts {

	/** The link game scripts no steps. */
	public static final LayoutPattern[][] patterns = new LayoutPattern[0][];

	private static final Random random = new Random();

	private BoardLayouts() {
	}

	/** Gives cell j of group i the value fixed[i][j]. */
	public static void applyFixed(List groups, int[][] fixed) {
		for (int i = 0; i < groups.size() && i < fixed.length; i++) {
			List group = (List) groups.get(i);
			for (int j = 0; j < group.size() && j < fixed[i].length; j++) {
				((GameBoard.Cell) group.get(j)).setValue(fixed[i][j]);
			}
		}
	}

	/** Gives each cell a power of two whose exponent is drawn by the weights. */
	public static void applyRandom(List groups, int[] weights, BlockStyle style) {
		int total = 0;
		for (int w : weights) {
			total += w;
		}
		for (Object group : groups) {
			for (Object cell : (List) group) {
				int roll = random.nextInt(total);
				int exponent = 0;
				while (roll >= weights[exponent]) {
					roll -= weights[exponent++];
				}
				((GameBoard.Cell) cell).setValue(2L << exponent);
				((GameBoard.Cell) cell).setStyle(style);
			}
		}
	}
}
