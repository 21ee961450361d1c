/*
 * Holds one shared game board, a rows-by-columns grid of Cell objects, together with scores,
 * counters, flags and display settings for the current game. The grid is sized by resize from a
 * FieldSize, and getCell and setCell ignore positions outside it. Matching code looks for equal
 * values among the eight neighbours of a cell, or along a row, a column or a pattern of offsets,
 * where after the first pair a cell worth double the last value also extends the chain; findGroups
 * takes the first such group off the grid. Piece shapes are lists of Cell whose col and row are
 * offsets, tested against empty slots by canPlace and fillPlacements and turned by rotate. The
 * lists returned by removeAll, removeUpTo and removeBlocks are reused buffers, refilled on the
 * next call.
 */
package app.model;

import com.badlogic.gdx.math.GridPoint2;

import app.core.BonusManager;
import app.core.SpriteCache;
import app.core.SpriteCache.SpriteStyle;
import app.stage.BaseStage;
import app.stage.BaseStage.LevelMode;
import app.text.BlockNames;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents game board (field) and keeps references to all game Blocks 
 * together with settings for Game preferences.<br/>
 * Use setCell(Cell, row, col) to insert elements in any position inside board<br/>
 */
public class GameBoard implements Serializable {
	/**
	 * Lazily created by getInstance and replaced only through setInstance, which ignores null.
	 */
	private static GameBoard instance;
	private FieldSize fieldSize;
	/**
	 * Indexed grid[row][col], with height rows of width cells; null marks an empty slot.
	 */
	private Cell[][] grid;
	private int width;
	private int height;
	/**
	 * Transient, so null after deserialization; removeAll and removeUpTo create it on demand and
	 * clear it on every call, so a caller must copy the returned list before calling either again.
	 */
	private transient List buffer;
	private int level;
	private BaseStage.LevelMode mode = BaseStage.LevelMode.Classic;
	private int speed;
	private int moves;
	private int score;
	private int hintCount;
	private int shuffleCount;
	private int undoCount;
	private boolean dirty = false;
	private boolean locked = false;
	private boolean paused = false;
	private boolean started = false;
	private int previousScore;
	private int streak;
	private int swapCount;
	/**
	 * Kept at 7 or more: both setMinGroupSize and getMinGroupSize clamp to that floor, so
	 * setMinGroupSize(3) still reads back as 7.
	 */
	private int minGroupSize = 7;
	private boolean soundOn = true;
	private boolean hintShown = false;
	private SpriteStyle style = SpriteCache.defaultStyle;

	private int turn;

	/**
	 * Transient result buffer of removeBlocks, recreated after deserialization and cleared on each
	 * call.
	 */
	private transient List removed;

	private long timestamp;

	/**
	 * Transient square work area of rotate, at least 5 by 5 and grown to fit larger pieces; it
	 * holds references to the last rotated cells until the next call.
	 */
	private transient Cell[][] scratch;

	private int threshold;

	private boolean finished;

	/**
	 * Created once here and handed out by reference through the getters; this class only returns
	 * them.
	 */
	private final List pairGroups;
	private final List rowGroups;
	private final List columnGroups;
	private final List allGroups;

	/**
	 * Picks the starting size from BonusManager: 5x8 when isAvailable, else 9x9 when isReady, else
	 * 10x10.
	 */
	private GameBoard() {
		pairGroups = new ArrayList();
		rowGroups = new ArrayList();
		columnGroups = new ArrayList();
		allGroups = new ArrayList();
		if ( BonusManager.getInstance().isAvailable()){
			this.resize( FieldSize.Field5x8);
		} else if ( BonusManager.getInstance().isReady()){
			this.resize(FieldSize.Field9x9);
		} else {
			this.resize(FieldSize.Field10x10);
		}
	}

	/**
	 * Compares two pieces by their shape offsets (col, row), ignoring order and slot positions;
	 * null or lists of different sizes give false. Each cell of piece1 needs a cell at the same
	 * offsets in piece2 but not the reverse, so [(0,0),(0,0)] against [(0,0),(1,0)] gives true.
	 */
	public static boolean samePositions(List piece1, List piece2) {
		if (piece1 == null || piece2 == null) return false;
		if (piece1.size() != piece2.size()) return false;
		final int count = piece1.size();
		for (int i = 0; i < count; i++) {
			boolean found = false;
			Cell t1 = (Cell) piece1.get(i);
			for (int j = 0; j < count; j++) {
				Cell t2 = (Cell) piece2.get(j);
				if (t1.getCol() == t2.getCol() && t1.getRow() == t2.getRow()) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		return true;
	}

	public static void setInstance(GameBoard gameBoard) {
		if (gameBoard != null) {
			instance = gameBoard;
		}
	}
	
	public static GameBoard getInstance(){
		if( instance == null){
			instance = new GameBoard();
		}
		return instance;
	}

	public int getPreviousScore() {
		return previousScore;
	}

	public int getUndoCount() {
		return undoCount;
	}

	public int getHintCount() {
		return hintCount;
	}
	
	public int getShuffleCount() {
		return shuffleCount;
	}
	
	public int getSwapCount() {
		return swapCount;
	}

	/**
	 * Scans cells row by row, clearing result before each, and returns result as soon as a cell
	 * has an equal-valued neighbour that in turn has a neighbour worth twice its value. The second
	 * lookup starts from the neighbour's slot fields, so those must match its grid position.
	 * Example: a 2 beside a 2 beside a 4 yields [2, 2, 2, 4], the middle cell added once by each
	 * lookup. Returns null when nothing is found or grid or result is null.
	 */
	public List findMatch(List result) {
		if (grid == null || result == null) return null;
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				result.clear();
				this.addAdjacentPair(result, r, c, false);
				if (result.size() >= 2) {
					Cell cc = (Cell) result.get(result.size() - 1);
					this.addAdjacentPair(result, cc.getSlotRow(), cc.getSlotCol(), true);
					if (result.size() >= 3) {
						// found one match!
						return result;
					}
				}
			}
		}
		return null;
	}

	public int getScore() {
		return score;
	}
	
	/**
	 * Walks right from (row, col), moving each cell of a run out of the grid into result. An equal
	 * value extends the run, and the start cell is taken only when the first equal neighbour is
	 * seen; once result holds two or more cells, a cell worth double the current value also
	 * extends it and becomes the value to match. The size check counts whatever result already
	 * held, so callers pass an empty list. Example: 2, 2, 4, 8, 3 from column 0 gives [2, 2, 4, 8]
	 * and empties those four slots; a lone 2 leaves the grid untouched.
	 */
	public void collectHorizontal(List result, int row, int col) {
		if(grid == null){
			return;
		}
		Cell current = getCell(row, col);
		if (current == null) return;
		long currentValue = current.getValue();
		boolean currentRemoved = false;
		// Column width is off the grid, so getCell returns null there and the walk ends through
		// the return below.
		for(int c = col + 1 ; c <= width ; c++){
			Cell next = getCell(row, c);
			if(next == null){
				return;
			}
			if(currentValue == next.getValue()){
				if(currentRemoved == false){
					this.setCell(null, row, col);
					result.add(current);
					currentRemoved = true;
				}
				this.setCell(null, row, c);
				result.add(next);
			}else{
				if(result.size() >= 2 && currentValue + currentValue == next.getValue()){
					this.setCell(null, row, c);
					result.add(next);
					currentValue = next.getValue();
					continue;
				}else{
					return;
				}
			}
		}
	}

	/**
	 * True when any of the eight surrounding cells holds the same value; off-board and empty
	 * positions are skipped because getCell returns null for them.
	 */
	public boolean hasMatchingNeighbour(int row, int col) {
		if (grid == null) return false;
		Cell current = getCell(row, col);
		if (current == null) return false;
		for (int r = row - 1; r <= row + 1; r++) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (r == row && c == col) continue;
				Cell cc = getCell(r, c);
				if (cc == null) continue;
				if (current.getValue() == cc.getValue()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Appends current and the first of its eight neighbours, scanned from top-left to
	 * bottom-right, whose value equals current's, or twice it when doubles is set, so result grows
	 * by exactly zero or two entries.
	 */
	public void addAdjacentPair(List result, int row, int col, boolean doubles){
		if (grid == null || result == null) return;
		Cell current = getCell(row, col);
		if (current == null) return;
		long match = doubles ? current.getValue() * 2 : current.getValue();
		for (int r = row - 1; r <= row + 1; r++) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (r == row && c == col) continue;
				Cell cc = getCell(r, c);
				if (cc == null) continue;
				if (match == cc.getValue()) {
					result.add(current);
					result.add(cc);
					//in order to stop adding more.
					return;
				}
			}
		}
	}
	
	/**
	 * Same run and doubling rules as collectHorizontal, but walking upward toward row 0; the loop
	 * ends when getCell returns null at row -1 or at an empty slot.
	 */
	public void collectVertical(List result, int row, int col) {
		if(grid == null){
			return;
		}
		Cell current = getCell(row, col);
		if (current == null) return;
		long currentValue = current.getValue();
		boolean currentRemoved = false;
		for(int r = row - 1 ; r <= height ; r--){
			Cell next = getCell(r, col);
			if(next == null){
				return;
			}
			if(currentValue == next.getValue()){
				if (currentRemoved == false) {
					this.setCell(null, row, col);
					result.add(current);
					currentRemoved = true;
				}
				this.setCell(null, r, col);
				result.add(next);
			}else{
				if(result.size() >= 2 && currentValue + currentValue == next.getValue()){
					this.setCell(null, r, col);
					result.add(next);
					currentValue = next.getValue();
					continue;
				}else{
					break;
				}
			}
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Checks against the allocated array rather than the width and height fields, and gives false
	 * while no grid exists.
	 */
	public boolean inBounds(int row, int col) {
		if (grid == null) {
			return false;
		}
		return
			row >= 0 && row < grid.length &&
			col >= 0 && col < grid[row].length;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public boolean isSoundOn() {
		return soundOn;
	}

	public boolean isBlocked() {
		return false;
	}

	public boolean isHintShown() {
		return hintShown;
	}	

	/**
	 * Needs result to hold exactly one seed cell, otherwise it returns untouched. Each alternative
	 * of pattern is an array of offsets, x as column and y as row, relative to the seed's slot,
	 * followed in order with the same equal-or-doubled rule as collectHorizontal. The first
	 * alternative whose every offset matches stays in result, seed first; a failing offset resets
	 * result to the seed and tries the next one, and if none succeeds result ends empty. The grid
	 * is not changed. Example: seed 2 with offsets reaching 2 then 4 gives [2, 2, 4].
	 */
	public void extendWithPattern(List result, GridPoint2[][] pattern) {
		if (result.size() != 1) {
			return;
		}
		Cell first = ((Cell) result.get(0));
		long value = first.getValue();
		for (int i = 0; i < pattern.length; i++) {
			GridPoint2[] current = pattern[i];
			for (int j = 0; j < current.length; j++) {
				GridPoint2 point = current[j];
				Cell cell = getCell(first.getSlotRow() + point.y, first.getSlotCol() + point.x);
				if (cell == null) {
					result.clear();
					result.add(first);
					break;
				} else
					if (cell.getValue() == value) {
						result.add(cell);
					} else if (result.size() >= 2 && cell.getValue() == value * 2) {
						value = cell.getValue();
						result.add(cell);
					} else {
						result.clear();
						result.add(first);
						break;
					}
			}
			// Every matched offset added one cell, so this size means the whole alternative
			// matched.
			if (result.size() == current.length + 1) return;
		}
		result.clear();
	}

	/**
	 * Takes every cell off the board row by row into the shared buffer; with no grid it returns
	 * the buffer empty.
	 */
	public List removeAll() {
		if (buffer == null) {
			buffer = new ArrayList();
		}
		buffer.clear();
		if (grid == null) {
			return buffer;
		}
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				Cell b = grid[r][c];
				if (b != null) {
					grid[r][c] = null;
					buffer.add(b);
				}
			}
		}
		return buffer;
	}

	/**
	 * Takes off every cell whose value is at most maxValue, so maxValue 4 removes 2s and 4s but
	 * leaves 8s, and returns them in the shared buffer.
	 */
	public List removeUpTo(long maxValue) {
		if (buffer == null) {
			buffer = new ArrayList();
		}
		buffer.clear();
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				Cell b = grid[r][c];
				if (b != null) {
					if (b.getValue() <= maxValue) {
						grid[r][c] = null;
						buffer.add(b);
					}
				}
			}
		}
		return buffer;
	}

	/**
	 * Clears only the dirty and locked flags; the grid and counters are kept.
	 */
	public void reset() {
		setDirty(false);
		setLocked(false);
	}

	/**
	 * Replaces the contents of containedPattern with new Cell objects turned by 90 degrees,
	 * offsets shifted so the smallest column and row are 0; lists of zero or one cell are left as
	 * they are. Only style, kind, highlight and value are copied, not slot, scale or alpha.
	 * Example: a bar at col 0..2, row 0 becomes a bar at col 0, row 0..2.
	 */
	public void rotate(List containedPattern) {
		if (containedPattern == null || containedPattern.size() <= 1) return;
		int maxCol = 0;
		int maxRow = 0;
		for (int i = 0; i < containedPattern.size(); i++) {
			Cell cell = (Cell) containedPattern.get(i);
			int c = cell.getCol();
			int r = cell.getRow();
			if (maxCol < c) maxCol = c;
			if (maxRow < r) maxRow = r;
		}
		// the pattern is handled as a square
		int maxSize = Math.max(maxCol + 1, maxRow + 1);
		// Never smaller than 5, and reallocated only when a piece needs a larger square.
		int scratchSize = Math.max(maxSize, 5);
		if (scratch == null || scratch.length < scratchSize) {
			scratch = new Cell[scratchSize][scratchSize];
		}
		// transpose the cells into the scratch grid
		Cell[][] rows = scratch;
		// The whole array is cleared, not just the current square, since an earlier larger piece
		// may have left cells outside it.
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				rows[r][c] = null;
			}
		}
		for (int i = 0; i < containedPattern.size(); i++) {
			Cell t = (Cell) containedPattern.get(i);
			int r = t.getRow();
			int c = t.getCol();
			// Stored as rows[col][row]; together with the ring rotation below and the swapped
			// read-out at the end, a cell at (row, col) lands at row maxSize-1-col, column row,
			// before trimming.
			rows[c][r] = t;
		}
		// rotate the square by 90 degrees, ring by ring
		for (int q = 0; q < maxSize / 2; q++) {
			for (int i = q; i < maxSize - q - 1; i++) {
				Cell swap = rows[q][i];
				rows[q][i] = rows[maxSize - 1 - i][q];
				rows[maxSize - 1 - i][q] = rows[maxSize - 1 - q][maxSize - 1 - i];
				rows[maxSize - 1 - q][maxSize - 1 - i] = rows[i][maxSize - 1 - q];
				rows[i][maxSize - 1 - q] = swap;
			}
		}

		// convert to cells, trimming empty space
		containedPattern.clear();
		// mn collects the smallest array row index, which becomes the new column, and mc the
		// smallest array column, which becomes the new row; subtracting them drops empty leading
		// space.
		int mn = Integer.MAX_VALUE;
		int mc = Integer.MAX_VALUE;
		for (int c = 0; c < maxSize; c++) {
			for (int r = 0; r < maxSize; r++) {
				Cell t = rows[r][c];
				if (t == null) continue;
				mn = Math.min(r, mn);
				mc = Math.min(c, mc);
			}
		}
		for (int c = 0; c < maxSize; c++) {
			for (int r = 0; r < maxSize; r++) {
				Cell t = rows[r][c];
				if (t == null) continue;
				// The constructor takes (col, row), so the array row r becomes the new column.
				Cell rotated = new Cell(r - mn, c - mc, t.getStyle());
				rotated.setKind(t.getKind());
				rotated.setHighlighted(t.isHighlighted());
				rotated.setValue(t.getValue());
				containedPattern.add(rotated);
			}
		}
	}

	public void setThreshold(int n) {
		this.threshold = n;
	}

	/**
	 * True when any cell has an equal-valued neighbour in any of the eight directions; the
	 * doubling rule plays no part here.
	 */
	public boolean hasMatch() {
		if (grid == null) return false;
		for (int r = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				if (hasMatchingNeighbour(r, c)) return true;
			}
		}
		return false;
	}

	public void setMinGroupSize(int n) {
		this.minGroupSize = Math.max(n, 7);
	}
	
	/**
	 * Tries the piece at every anchor in row-major order; an anchor fits when every offset lands
	 * inside the grid on an empty slot, and the method returns true only when exactly one anchor
	 * fits. Until the first fit, clones of the offsets with slot fields set to board positions are
	 * collected in result and discarded whenever an offset fails, so result ends with the first
	 * fitting placement or nothing. Example: a one-cell piece with one empty slot gives true and
	 * that slot; two empty slots give false yet still leave the first slot in result.
	 */
	public boolean fillPlacements (List positions, List result) {
		if (grid == null) return false;
		result.clear();
		int results = 0;
		boolean uniquleness = true;
		
		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				boolean fits = true;
				for (int i = 0; i < positions.size(); i++) {
					Cell pos = (Cell) positions.get(i);
					int inRow = pos.getRow() + row;
					int inCol = pos.getCol() + col;
					if (inRow >= this.height || inCol >= this.width || grid[inRow][inCol] != null) {
						fits = false;
					} else if (uniquleness){
						pos = pos.clone();
						pos.setSlotRow(inRow);
						pos.setSlotCol(inCol);
						result.add(pos);
					}
					if (!fits && uniquleness) {
						result.clear();
					}
				}
				if (fits) {
					results++;
					uniquleness = false;
				}
			}
		}
		return results == 1;
	}
	
	/**
	 * Sets the level mode that getStyle returns; the sprite style has its own pair, setMode and
	 * getMode.
	 */
	public void setStyle(LevelMode mode) {
		this.mode = mode;
	}

	/**
	 * Same fit test as fillPlacements, but stops at the first anchor that fits and builds nothing.
	 */
	public boolean canPlace(List positions) {
		if (grid == null) return false;
		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				boolean fits = true;
				for (int i = 0; i < positions.size(); i++) {
					Cell pos = (Cell) positions.get(i);
					int inRow = pos.getRow() + row;
					int inCol = pos.getCol() + col;
					if (inRow >= this.height || inCol >= this.width || grid[inRow][inCol] != null) {
						fits = false;
					}
					if (!fits) break;
				}
				if (fits) return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes outside the grid are ignored, and the cell's slot fields are not updated here.
	 */
	public void setCell(Cell cell, int row, int col) {
		if(inBounds(row, col) == false){
			return;
		}
		grid[row][col] = cell;
	}

	public void clear() {
		if (grid == null) return;
		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				this.grid[row][col] = null;
			}
		}
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Asking for the current size only empties the existing array; any other size allocates a new
	 * empty array of height rows by width columns, dropping every cell. The default branch maps
	 * anything unhandled to 10x10.
	 */
	public void resize(FieldSize fieldSize) {
		if (this.fieldSize == fieldSize && grid != null) {
			this.clear();
			return;
		}
		switch (fieldSize) {
			case Field10x10:
				this.width = 10;
				this.height = 10;
				break;
			case Field9x9:
				this.width = 9;
				this.height = 9;
				break;
			case Field8x8:
				this.width = 8;
				this.height = 8;
				break;
			case Field7x7:
				this.width = 7;
				this.height = 7;
				break;
			case Field7x11:
				this.width = 7;
				this.height = 11;
				break;
			case Field5x8:
				this.width = 5;
				this.height = 8;
				break;
				
			default:
				this.width = 10;
				this.height = 10;
				fieldSize = FieldSize.Field10x10;
		}
	
		this.grid = new Cell[this.height][this.width];
		this.fieldSize = fieldSize;
	}

	public void setMode(SpriteStyle style) {
		this.style = style;
	}

	/**
	 * Removes from the grid and returns the first group found, wrapped in a one-element list,
	 * trying three searches in turn, each from the bottom row up: pattern matches from
	 * Directions.patterns, then horizontal runs, then vertical runs. At most one group is taken
	 * per call; an empty list means none was found and null means there is no grid.
	 */
	public List findGroups() {
		if (grid == null) {
			return null;
		}
		List croppedGroups = new ArrayList();
		List cluster = new ArrayList();
		for (int row = this.height - 1; row >= 0; row--) {
			for (int col = 0; col < this.width; col++) {
				Cell b = this.getCell(row, col);
				if (b != null) {
					cluster.add(b);
					extendWithPattern(cluster, Directions.patterns);
					// extendWithPattern leaves more than the seed only on a full match; those
					// cells are cleared through their slot fields, which must match their grid
					// positions.
					if (cluster.size() > 1) {
						for (int i = 0; i < cluster.size(); i++) {
							b = (Cell) cluster.get(i);
							int r = b.getSlotRow();
							int c = b.getSlotCol();
							setCell(null, r, c);
						}
						croppedGroups.add(cluster);
						return croppedGroups;
					} 
					cluster.clear();
				}

			}
		}
		cluster.clear();
		croppedGroups.clear();

		List crop = null;
		for (int row = this.height - 1; row >= 0; row--) {
			crop = new ArrayList();
			for (int col = 0; col < this.width; col += Math.max(1, crop.size())) {
				if (crop.size() > 0) {
					// that means that crop was
					// examined
					crop = new ArrayList();
				}
				// collectHorizontal already takes the run's cells off the grid, so any non-empty
				// crop is returned as it is.
				this.collectHorizontal(crop, row, col);
				if(crop.size() > 0 && crop.size() > 0){
					croppedGroups.add(crop);
					return croppedGroups;
				}
			}
		}
		
		for (int col = 0; col < this.width; col++) {
			crop = new ArrayList();
			// Start rows go from the bottom up, and collectVertical continues upward from each
			// one.
			for (int row = this.height - 1; row >= 0; row -= Math.max(1, crop.size())) {
				if (crop.size() > 0) {
					// that means that crop was
					// examined
					crop = new ArrayList();
				}
				this.collectVertical(crop, row, col);
				if(crop.size() > 0 && crop.size() > 0){
					croppedGroups.add(crop);
					return croppedGroups;
				}
			}
		}
		return croppedGroups;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	/** True while swaps are left. */
	public boolean hasRemaining() {
		return swapCount > 0;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public int getThreshold() {
		return threshold;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getMinGroupSize() {
		return Math.max(this.minGroupSize, 7);
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public LevelMode getStyle() {
		return mode;
	}
	
	public void setTurn(int turn) {
		this.turn = turn;
	}

	public Cell getCell(int row, int col) {
		if(inBounds(row, col) == false){
			return null;
		}
		return grid[row][col];
	}

	/**
	 * Speeds below 1 are stored as 1, and getSpeed applies the same floor.
	 */
	public void setSpeed(int speed) {
		this.speed = speed < 1 ? 1 : speed;
	}
	
	public int getHeight() {
		return height;
	}

	public void setMoves(int moves) {
		this.moves = moves;	
	}
	
	public int getWidth() {
		return width;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public FieldSize getFieldSize() {
		return fieldSize;
	}

	public void setStreak(int streak) {
		this.streak = streak;
	}

	public SpriteStyle getMode() {
		return style;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getLevel() {
		return level;
	}

	public void setPreviousScore(int previousScore) {
		this.previousScore = previousScore;
	}

	public int getTurn() {
		return turn;
	}

	public void setUndoCount(int undoCount) {
		this.undoCount = undoCount;
	}

	public void setHintCount(int hintCount) {
		this.hintCount = hintCount;
	}
	
	public int getSpeed() {
		return speed < 1 ? 1 : speed;
	}
	
	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public int getMoves() {
		return moves;
	}

	public void setShuffleCount(int shuffleCount) {
		this.shuffleCount = shuffleCount;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void setSwapCount(int swapCount) {
		this.swapCount = swapCount;
	}
	
	/**
	 * Clears each position, reading x as column and y as row, and returns the cells actually
	 * taken; empty or off-board positions are skipped. The result is the shared removed buffer,
	 * cleared on the next call.
	 */
	public List removeBlocks(ArrayList positions ){
		
		if(removed == null){
			removed = new ArrayList();
		}
		removed.clear();
		for(int i = 0 ; i < positions.size() ; i++){
			ValuedPoint toRemove = (ValuedPoint)positions.get(i);
			Cell block = this.getCell(toRemove.y, toRemove.x);
			if(block != null){
				removed.add(block);
				this.setCell(null, toRemove.y, toRemove.x);
			}
		}
		
		return removed;
	}

	public void setHintShown(boolean hintShown) {
		this.hintShown = hintShown;
	}

	/**
	 * Returns clusters for supplied type of grouping
	 * @param typeOfGrouping - 0 for pairs, 1 for rows, 2 for columns
	 * @return List of clusters (List of {@link GameBoard.Cell} ), or null for any other type
	 */
	public List getGroupsOfKind(int typeOfGrouping) {
		// The argument is shifted by one, so case 1 answers kind 0.
		switch (typeOfGrouping + 1) {
			case 3: return getColumnGroups();
			case 2: return getRowGroups();
			case 1: return getPairGroups();
		}
		return null;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public List getAllGroups() {
		return allGroups;
	}
	
	public List getPairGroups(){
		return pairGroups;
	}
	
	public List getColumnGroups(){
		return columnGroups;
	}
	
	public List getRowGroups(){
		return rowGroups;
	}
	
	/**
	 * A board piece: col and row are fixed offsets within its shape, used by rotate, samePositions
	 * and the placement checks, while slotCol and slotRow hold its position on the board.
	 */
	public static class Cell implements Serializable {
		private final int col;
		private final int row;
		private int slotCol;
		private int slotRow;
		private BlockStyle style;
		private long value;
		private TileKind kind;
		private String label;
		private boolean highlighted;
		private float scaleX;
		private float scaleY;
		private float alpha;

		/**
		 * Makes an ordinary wooden cell at offsets (0, 0) with the given value and its label.
		 */
		public Cell(int value) {
			this(0, 0, BlockStyle.WoodenBlock);
			this.setValue(value);
		}

		public Cell(int col, int row, BlockStyle style) {
			this.col = col;
			this.row = row;
			this.style = style;
			this.kind = TileKind.Ordinary;
		}
				
		public BlockStyle getStyle() {
			return style;
		}

		public int getSlotCol() {
			return slotCol;
		}

		public int getSlotRow() {
			return slotRow;
		}

		public int getCol() {
			return col;
		}
			

		public int getRow() {
			return row;
		}


		public long getValue() {
			return value;
		}

		public String getLabel() {
			return label;
		}

		public float getAlpha() {
			return alpha;
		}

		public TileKind getKind() {
			return kind;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public boolean isHighlighted() {
			return highlighted;
		}

		public void setStyle(BlockStyle style) {
			this.style = style;
		}

		public void setSlotCol(int slotCol) {
			this.slotCol = slotCol;
		}

		public void setSlotRow(int slotRow) {
			this.slotRow = slotRow;
		}

		/**
		 * The label is refreshed from BlockNames.format on every change, keeping it in step with
		 * value.
		 */
		public void setValue(long value) {
			this.value = value;
			this.label = BlockNames.format(value);
		}

		public void setHighlighted(boolean highlighted) {
			this.highlighted = highlighted;
		}
		
		public void setAlpha(float alpha) {
			this.alpha = alpha;
		}
		
		public void setKind(TileKind kind) {
			this.kind = kind;
		}
		
		public void setScaleX(float scaleX) {
			this.scaleX = scaleX;
		}

		public void setScaleY(float scaleY) {
			this.scaleY = scaleY;
		}
		
		/**
		 * Builds a new Cell through the constructor instead of Object.clone, copying every field;
		 * label is recomputed by setValue.
		 */
		@Override
		public Cell clone() {
			Cell clone = new Cell(col, row, style);
			clone.setValue(getValue());
			clone.setKind(getKind());
			clone.setSlotCol(getSlotCol());
			clone.setSlotRow(getSlotRow());
			clone.setHighlighted(isHighlighted());
			clone.setScaleX(getScaleX());
			clone.setScaleY(getScaleY());
			clone.setAlpha(getAlpha());
			return clone;
		}
	}
}
