/*
 * Holds the state of one minesweeper round as a process-wide singleton: a grid of Cell objects,
 * mine and safe-cell counters, round flags, start time and scale. A new board is built by calling
 * setDifficulty, then allocateBoard, then placeMines, which scatters mines at random and has
 * computeAdjacentCounts fill in each cell's number. Later calls such as rotate, clearHighlights,
 * revealMines and findCellAt walk the same grid and rely on width and height matching its shape.
 * Game and Cell are Serializable so GameStorage can save them. The random source and each cell's
 * bounds are transient and are rebuilt on first use after loading.
 */
package dalmelix.minesweeper;

import android.graphics.Rect;

import java.io.Serializable;
import java.security.SecureRandom;

public class Game implements Serializable {


    private int width;
    private int height;
    /**
     * True only when setCustomSize got two positive sizes; getPreset reads presetWidth and
     * presetHeight only while this is set.
     */
    private boolean customSize;

    private int presetWidth;
    private int presetHeight;


    /**
     * minesLeft and safeCellsLeft start from totalMines in placeMines and are then kept up to date
     * through their setters.
     */
    private int totalMines, minesLeft, safeCellsLeft;
    /**
     * Sets mine density in placeMines, so it must be set before mines are placed; reset puts it
     * back to 1.
     */
    private int difficulty = 1;

    private Cell[][] cells;
    /**
     * Shared by all callers of getInstance; setInstance swaps in a loaded game.
     */
    private static Game instance;

    private boolean finished;
    private float scale;
    private long startTime;
    /**
     * Transient, so a deserialized Game has none until randomInt recreates it; deserialization
     * does not run the private constructor.
     */
    private transient SecureRandom random;
    /** Whether the round is over, after a boom or a win; saved games keep it under this name. */
    private boolean paused = false;
    /** Whether the round has started; saved games keep it under this name. */
    private boolean soundOn = false;
    /** Whether the round was won; saved games keep it under this name. */
    private boolean dragEnabled = false;
    private boolean hintsEnabled = true;
    private int stepCount;
    private int errors;


    private Game() {
        random = new SecureRandom();
    }

    public static void setInstance(Game game) {
        // A null argument is ignored, so the current instance stays in place.
        if (game != null)
            instance = game;
    }

    public static Game getInstance() {
        // Created lazily on first use, so a board exists only after allocateBoard has been called
        // on it.
        if (instance == null) instance = new Game();
        return instance;
    }


    // a mine cell counts as 10
    private int countAdjacentMines(int row, int column) {
        int count = 0;
        // A mine returns at once, so the loop below never counts the centre cell;
        // computeAdjacentCounts skips mines, so the 10 is not stored by it.
        if (getCell(row, column).isMine()) return 10;


        // Clamping the 3x3 window to the grid avoids out-of-range indexes: a corner cell checks 4
        // cells including itself, an edge cell 6.
        int startRow = row == 0 ? 0 : row - 1;
        int startColumn = column == 0 ? 0 : column - 1;
        int endRow = row == getHeight() - 1 ? row : row + 1;
        int endColumn = column == getWidth() - 1 ? column : column + 1;

        for (int z = startRow; z <= endRow; z++) {
            for (int v = startColumn; v <= endColumn; v++) {
                if (getCell(z, v).isMine()) count++;
            }
        }
        return count;
    }

    public static int parseIntOrDefault(String txt, int defaultValue) {
        int value;
        try {
            // Any non-numeric text, including null, gives the default; for example "abc" with
            // default 9 returns 9.
            value = Integer.parseInt(txt);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }


    public boolean isFinished() {
        return finished;
    }



    public void setSafeCellsLeft(int safeCellsLeft) {
        this.safeCellsLeft = safeCellsLeft;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void allocateBoard(int columns, int rows) {
        this.width = columns;
        this.height = rows;

        // Indexed [row][column], so rows is the outer size and columns the inner one; each cell
        // stores its own position.
        cells = new Cell[rows][columns];

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                cells[row][col] = new Cell(row, col);
            }
        }
    }

    public void placeMines() {
        // The divisor shrinks as difficulty rises. With difficulty 1 it is 6.65, so a 9x9 board
        // gets 81/6.65 = 12.18, cut to 12 mines; with difficulty 2 it is 4.65, which gives 17.
        totalMines = (int) ((width * height) / (7.65 - (difficulty * 2 - 1)));

        for (int minePos = 0; minePos < totalMines; minePos++) {
            int rndRow = randomInt(height);
            int rndCol = randomInt(width);

            // Re-rolls while the cell is already a mine or every neighbour is one, so no cell gets
            // two mines and no cell is placed where it would be walled in by mines.
            while (isEnclosedByMines(rndRow, rndCol)) {
                rndRow = randomInt(height);
                rndCol = randomInt(width);
            }
            Cell cell = cells[rndRow][rndCol];
            cell.setMine(true);
        }

        setMinesLeft(totalMines);// first time mines al unfound
        setSafeCellsLeft(width * height - totalMines);
        // Counts are only correct once every mine is placed, so this must come last.
        computeAdjacentCounts();
    }

    public void setCustomSize(int width, int height) {
        customSize = (width > 0 && height > 0);
        if (customSize) {
            setPresetWidth(width);
            setPresetHeight(height);
        }
    }

    public void setPresetHeight(int presetHeight) {
        this.presetHeight = presetHeight;
    }

    public void setPresetWidth(int presetWidth) {
        this.presetWidth = presetWidth;
    }

    public Preset getPreset() {
        if (isCustomSize()) {
            int theWidth = getPresetWidth();
            int theHeight = getPresetHeight();
            if (theWidth == 9 && theHeight == 9) return Preset.easy_9_9;
            if (theWidth == 16 && theHeight == 16) return Preset.medium_16_16;
            // Either orientation of 16 by 30 maps to the expert preset; any other size, or no
            // custom size at all, gives standard.
            if ((theWidth == 16 && theHeight == 30) || (theWidth == 30 && theHeight == 16)) return Preset.expert_16_30;
        }
        return Preset.standard;
    }

    public int getSafeCellsLeft() {
        return safeCellsLeft;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public Cell getCell(int row, int col) {
        return cells[row][col];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getPresetHeight() {
        return presetHeight;
    }

    public int getPresetWidth() {
        return presetWidth;
    }

    public int getMinesLeft() {
        return minesLeft;
    }

    public int getTotalMines() {
        return totalMines;
    }

    public void computeAdjacentCounts() {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                if (!cell.isMine()) {
                    // Mine cells keep whatever count they already had, 0 for a fresh board.
                    int adjacentCount = countAdjacentMines(row, col);
                    cell.setAdjacentCount(adjacentCount);
                }
            }
        }
    }

    public Cell findCellAt(int x, int y) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                // Linear scan that returns the first cell whose bounds hold the point, or null.
                // After loading, bounds are empty rects, and an empty Rect contains no point, so
                // hits only work once the drawing code fills them in.
                if (cell.getBounds().contains(x, y))
                    return cell;
            }
        }
        return null;
    }

    public void setMinesLeft(int minesLeft) {
        this.minesLeft = minesLeft;
    }

    public int randomInt(int upTo) {
        // Lazily rebuilt because the field is transient and is null after deserialization.
        if (random == null) random = new SecureRandom();
        // Result lies in 0 to upTo-1; upTo must be positive.
        return random.nextInt(upTo);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getScale() {
        return scale;
    }


    public void setStepCount(int step) {
        this.stepCount = step;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }


    public static enum Preset {standard, easy_9_9, medium_16_16, expert_16_30}

    public static enum GameVariant {MINESWEEPER, DETONATION}

    public static enum GameStyle {SINGLE, CAMPAIGN, DAILY}

    public boolean isCustomSize() {
        return customSize;
    }

    public void clearCustomSize() {
        this.customSize = false;
    }

    public boolean isOver() {
        // Reads paused, which stores the round-over state.
        return paused;
    }

    public void setOver(boolean over) {
        this.paused = over;
    }

    public boolean isRoundStarted() {
        // Reads soundOn, which stores whether the round has started.
        return soundOn;
    }

    public void setRoundStarted(boolean started) {
        this.soundOn = started;
    }

    public boolean isWon() {
        // Reads dragEnabled, which stores the win state.
        return dragEnabled;
    }

    public void setWon(boolean won) {
        this.dragEnabled = won;
    }


    public static class Cell implements Serializable {

        /**
         * Screen area of the cell. It is not saved, so getBounds hands out a new empty Rect after
         * loading, and callers fill it in place.
         */
        private transient Rect bounds = new Rect();
        private int adjacentCount = 0;
        private boolean mine = false;
        private boolean flagged = false;
        private boolean questioned = false;
        private boolean pressed;
        private boolean exploded = false;
        private boolean revealed = false;
        private boolean misflagged = false;
        private boolean highlighted;
        private int row;
        /**
         * Kept equal to the cell's index in the grid; rotate rewrites both after moving cells.
         */
        private int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getAdjacentCount() {
            return adjacentCount;
        }

        public void setAdjacentCount(int adjacentCount) {
            this.adjacentCount = adjacentCount;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public Rect getBounds() {
            if (bounds == null) bounds = new Rect();
            return bounds;
        }

        public boolean isPressed() {
            return pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public void setExploded(boolean exploded) {
            this.exploded = exploded;
        }

        public boolean isExploded() {
            return exploded;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isMine() {
            return mine;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }

        public boolean isQuestioned() {
            return questioned;
        }

        public void setQuestioned(boolean questioned) {
            this.questioned = questioned;
        }

        /**
         * The same flag as questioned, which the controllers use as "opened".
         */
        public boolean isOpened() {
            // Shares storage with questioned, so marking a cell opened also makes isQuestioned
            // true, and the reverse.
            return questioned;
        }

        public void setOpened(boolean opened) {
            this.questioned = opened;
        }

        public boolean isRevealed() {
            return revealed;
        }

        public void setRevealed(boolean revealed) {
            this.revealed = revealed;
        }

        public boolean isMisflagged() {
            return misflagged;
        }

        public void setMisflagged(boolean misflagged) {
            this.misflagged = misflagged;
        }
    }

    public boolean isHintsEnabled() {
        return hintsEnabled;
    }

    public void setHintsEnabled(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

    public boolean isEnclosedByMines(int row, int col) {
        // A cell that is a mine counts as enclosed, which makes placeMines pick again.
        if (cells[row][col].isMine()) return true;


        int startRow = row == 0 ? 0 : row - 1;
        int startColumn = col == 0 ? 0 : col - 1;
        int endRow = row == getHeight() - 1 ? row : row + 1;
        int endColumn = col == getWidth() - 1 ? col : col + 1;

        for (int z = startRow; z <= endRow; z++) {
            for (int v = startColumn; v <= endColumn; v++) {
                // Skips the centre cell; a single non-mine neighbour is enough to return false.
                if (!(z == row && v == col))
                    if (!cells[z][v].isMine())
                        return false;
            }
        }
        return true;
    }

    public void resetAdjacentCounts() {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                cell.setAdjacentCount(0);
            }
        }
    }

    public void clearHighlights() {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                cell.setHighlighted(false);
            }
        }
    }

    // Turns the board by 90 degrees: counter-clockwise for a positive direction, clockwise otherwise
    public void rotate(int direction) {
        Cell[][] oldCells = this.cells;
        int rows = oldCells.length;
        int columns = oldCells[0].length;
        // Rows and columns swap. With 2 rows and 3 columns and a positive direction, old [0][0]
        // goes to rotated [2][0], the bottom-left corner.
        Cell[][] rotated = new Cell[columns][rows];
        for (int row = 0; row < this.cells.length; row++) {
            for (int col = 0; col < columns; col++) {
                if (direction > 0) {
                    rotated[columns - col - 1][row] = this.cells[row][col];
                } else {
                    rotated[col][rows - row - 1] = this.cells[row][col];
                }
            }
        }
        this.cells = rotated;
        width = rotated[0].length;
        height = rotated.length;
        // Cells keep their own row and column, so they are renumbered to match their new place in
        // the grid.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = this.cells[row][col];
                cell.setRow(row);
                cell.setColumn(col);
            }
        }
    }

    /**
     * Sets cells to null, so getCell and rotate cannot be used until allocateBoard runs again;
     * scale and hintsEnabled are kept.
     */
    public void reset() {
        this.width = 0;
        this.height = 0;
        this.totalMines = 0;
        this.minesLeft = 0;
        this.safeCellsLeft = 0;
        this.difficulty = 1;
        this.customSize = false;
        this.presetWidth = 0;
        this.presetHeight = 0;
        this.paused = false;
        this.dragEnabled = false;
        this.soundOn = false;
        this.startTime = 0;
        this.stepCount = 0;
        this.errors = 0;
        this.finished = false;
        this.cells = null;
    }

    public void revealMines() {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                // Only mines that are neither flagged nor opened get highlighted, and every other
                // cell loses its highlight, so older highlights are cleared as well.
                if (!cell.isFlagged() && !cell.isQuestioned() && cell.isMine()) {
                    cell.setHighlighted(true);
                } else
                    cell.setHighlighted(false);
            }
        }
    }
}
