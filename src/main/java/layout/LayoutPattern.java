package layout;

/**
 * One slot of a scripted board layout: fixed cell values or random weights, and the mask of cells a
 * piece must cover.
 */
public class LayoutPattern {

	private final int[][] fixedCells;
	private final int[] weights;
	private final int[][] mask;
	private final boolean finished;

	public LayoutPattern(int[][] fixedCells, int[] weights, int[][] mask, boolean finished) {
		this.fixedCells = fixedCells;
		this.weights = weights;
		this.mask = mask;
		this.finished = finished;
	}

	/** Values to place as they stand, or null to draw them from the weights. */
	public int[][] getFixedCells() {
		return fixedCells;
	}

	public int[] getWeights() {
		return weights;
	}

	public int[][] getMask() {
		return mask;
	}

	/** A finished pattern takes no more pieces. */
	public boolean isFinished() {
		return finished;
	}
}
