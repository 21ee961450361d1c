package core;

/**
 * The cell size of the board on screen, in world units.
 */
public class CellMetrics {

	private static final CellMetrics instance = new CellMetrics();

	private int cellSize;

	public static CellMetrics getInstance() {
		return instance;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}
}
