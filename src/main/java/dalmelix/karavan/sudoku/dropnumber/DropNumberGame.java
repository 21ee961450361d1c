package dalmelix.karavan.sudoku.dropnumber;

import game.drop.FieldSize;
import game.drop.GameAction;

import java.io.Serializable;
import java.util.Random;

/**
 * Board state for the drop game, shared through a lazily created singleton and replaceable through
 * setInstance. cells is indexed [column][row], with row 0 at the top, where new blocks appear.
 * setFieldSize must run before any cell access, because it sets the dimensions and allocates
 * cells. The Random field is transient, so a deserialized game starts without one and nextRandom
 * recreates it on first use. clearBoard empties rows 0 through rows/2, which on a 7-row board
 * means rows 0..3, and resets merged. randomPowerOfTwo yields 2, 4, 8, 16, 32 or 64 with equal
 * chance.
 */
public class DropNumberGame implements Serializable {

    /**
     * Singleton instance
     */
    private static DropNumberGame instance;

    /**
     * All stored block
     */
    private DropNumberCell[][] cells;

    /**
     * Size of field
     */
    private FieldSize fieldSize;

    /**
     * Number of columns
     */
    private int columns;

    /**
     * Number of rows
     */
    private int rows;

    /**
     * Current block in column
     */
    private DropNumberCell currentBlock;

    /**
     * Next block
     */
    private DropNumberCell nextBlock;

    /**
     * Bonus value
     */
    private int bonus;

    /**
     * Queued block value
     */
    private int queuedValue;

    /**
     * Preview block value
     */
    private int previewValue;

    /**
     * Column index where the block should be dropped
     */
    private int dropColumn;

    /**
     * Best score
     */
    private int bestScore;

    /**
     * Actual score
     */
    private int score;

    /**
     * Was game started?
     */
    private boolean started = false;

    /**
     * Was cell merged?
     */
    private boolean merged = false;

    /**
     * Random generator used for block spawning
     */
    private transient Random random;

    /**
     * Private constructor used by the singleton
     */
    private DropNumberGame() {
        // Singleton
    }

    /**
     * Stores a reference to the provided
     * {@link DropNumberGame} instance.
     *
     * <p>This method is used to replace the
     * singleton instance with an externally
     * provided game state.
     * If the provided instance is {@code null}, the
     * current reference remains unchanged.</p>
     *
     * @param game The {@link DropNumberGame} instance
     *             to assign, or {@code null} to keep
     *             the existing reference
     */
    public static void setInstance(final DropNumberGame game) {
        // Check whether the provided game instance is valid
        if (game != null) {

            // Assign the provided game instance as
            // the current globally accessible instance
            DropNumberGame.instance = game;
        }
    }

    /**
     * Places a block with the given value in a random column
     * of the first row and states whether it is locked
     *
     * @param value target block value
     * @return newly inserted block
     */
    private DropNumberCell spawnBlock(final int value) {

        // Random column where the block should appear
        final int col = nextRandom(columns);

        // Store the value in the selected top-row cell
        cells[col][0].setValue(value);

        // Create and return a block cell representation
        final DropNumberCell cell = new DropNumberCell(col, 0, value);

        // Roughly 6% chance that the block is locked
        cell.setLocked(nextRandom(100) <= 5);

        // The lock flag is set only on the returned object; cells[col][0] keeps its previous flag.
        // The chosen top-row cell is overwritten whatever it held. nextRandom(100) <= 5 accepts
        // 0..5, which is exactly 6 of 100 outcomes.
        return cell;
    }

    /**
     * Creates a block at the given cell and states whether it is locked
     *
     * @param value target block value
     * @param col target column
     * @param row target row
     * @return newly inserted block
     */
    private DropNumberCell createBlockAt(final int value, final int col, final int row) {

        // Store the value in the selected cell
        cells[col][row].setValue(value);

        // Create and return a block cell representation
        final DropNumberCell cell = new DropNumberCell(col, row, value);

        // Roughly 6% chance that the block is locked
        cell.setLocked(nextRandom(100) <= 5);

        // There is no bounds check here. A col or row outside the board makes the array access
        // throw ArrayIndexOutOfBoundsException. As in spawnBlock, the lock flag goes only on the
        // returned object.
        return cell;
    }

    /**
     * Returns singleton instance
     *
     * @return game instance
     */
    public static DropNumberGame getInstance() {

        // Create the singleton instance only if it does not exist yet
        if (instance == null) {
            // A fresh instance has zero columns and rows and no cells. Calling startGame on it
            // reaches nextRandom(0), which Random.nextInt rejects with IllegalArgumentException,
            // so setFieldSize comes first.
            instance = new DropNumberGame();
        }

        // Return the shared game instance
        return instance;
    }

    /**
     * Generates random power of 2
     *
     * @return random power of 2
     */
    private int randomPowerOfTwo() {

        // Randomly choose one of the power-of-two indexes
        final int exp = nextRandom(6) + 1;

        // Convert the selected index to power of 2
        return (int) Math.pow(2, exp);
    }

    /**
     * Creates random generator
     */
    private void initRandom() {

        // Create random generator for blocks
        random = new Random();

        // Seed generator with current time
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Clears the upper half of the board
     */
    public void clearBoard() {
        // Reset merged flag
        merged = false;

        // How many rows to clean
        final int rows = (this.rows / 2) + 1;

        // Iterate the top rows
        for (int row = 0; row < rows; row++) {

            // Iterate column by column
            for (int col = 0; col < columns; col++) {

                // Clear numeric value
                cells[col][row].setValue(0);

                // Clear locked state
                cells[col][row].setLocked(false);
            }
        }
    }

    /**
     * Assigns the queued numeric value
     *
     * @param queuedValue value assigned to the queued block
     */
    public void setQueuedValue(final int queuedValue) {
        // Store the queued block value
        this.queuedValue = queuedValue;
    }

    /**
     * Assigns the preview numeric value
     *
     * @param previewValue value assigned to the preview block
     */
    public void setPreviewValue(final int previewValue) {
        // Store the preview block value
        this.previewValue = previewValue;
    }

    /**
     * Assigns a new lock state
     *
     * @param col target column
     * @param row target row
     * @param locked new locked state
     */
    public void setCellLocked(final int col, final int row, final boolean locked) {
        // Store the updated locked state for the defined cell
        cells[col][row].setLocked(locked);
    }

    /**
     * Sets given value to cell
     * @param col target column
     * @param row target row
     * @param value target value
     */
    public void setCellValue(final int col, final int row, final int value) {
        // Store the value in the selected board cell
        cells[col][row].setValue(value);

        // If the cell becomes empty, remove any previous lock
        if (value == 0) {
            // Only clearing a cell drops its lock; a non-zero value keeps whatever lock the cell
            // had.
            setCellLocked(col, row, false);
        }
    }

    /**
     * Assigns the top cell value
     *
     * @param topValue stored top value
     */
    public void setTopValue(final int topValue) {
        // Store the top value
        this.topValue = topValue;
    }

    /**
     * Assigns the highest value
     *
     * @param highestValue stored highest value
     */
    public void setHighestValue(final int highestValue) {
        // Store the highest value
        this.highestValue = highestValue;
    }

    /**
     * Assigns the currently active falling block
     *
     * @param currentBlock cell representing the currently falling block
     */
    public void setCurrentBlock(final DropNumberCell currentBlock) {
        // Store the active falling block cell
        this.currentBlock = currentBlock;
    }

    /**
     * Assigns the next queued block
     *
     * @param nextBlock cell representing the next block
     */
    public void setNextBlock(final DropNumberCell nextBlock) {
        // Store the next block
        this.nextBlock = nextBlock;
    }

    /**
     * Assigns the column index where the current block should fall
     *
     * @param dropColumn zero-based target column index
     */
    public void setDropColumn(final int dropColumn) {
        // Store target column for dropping the current block
        this.dropColumn = dropColumn;
    }

    /**
     * Assigns the best achieved score
     *
     * @param bestScore highest score currently stored for the player
     */
    public void setBestScore(final int bestScore) {
        // Store the best score value
        this.bestScore = bestScore;
    }

    /**
     * Assigns the current score value
     *
     * @param score score gained during the current game session
     */
    public void setScore(final int score) {
        // Store the current score value
        this.score = score;
    }

    /**
     * Starts a new game
     */
    public void startGame() {
        // Set to the start state
        started = true;

        // Reset merged flag
        merged = false;

        // Set counter to 0
        score = 0;

        // Reset bonus to 0
        bonus = 0;

        // Erase all blocks
        resetCells();

        // Create new blocks
        spawnCurrentBlock();
    }

    /**
     * Spawns current block
     */
    public void spawnCurrentBlock() {
        // Create new falling block
        setCurrentBlock(spawnBlock(randomPowerOfTwo()));
    }

    /**
     * Drops a new block into the top of the selected column
     * and flags when the cell below holds a different value
     *
     * @param column target column for the drop
     */
    public void dropBlock(final int column) {

        // Generate the next falling block value
        final int block = randomPowerOfTwo();

        // Set the flag if the cell below holds a different non-zero value
        final int top = cellValue(column, 1);
        // This reads row 1 of the column, so the board needs at least two rows and column must be
        // in bounds. A new 4 over an 8 sets the flag; a new 4 over a 4 or over an empty cell does
        // not.
        if (top != 0 && top != block) {
            // Nothing here sets it back to false; it stays true until startGame or clearBoard.
            merged = true;
        }

        // Spawn the falling block at the top of the chosen column
        setCurrentBlock(createBlockAt(block, column, 0));
    }

    /**
     * States whether there are no used cells between given columns
     *
     * @param startCol starting column index
     * @param targetCol target column index
     * @param row row index used for the scan
     * @return {@code true} indicating that the full path is free
     */
    public boolean isPathClear(final int startCol, final int targetCol, final int row) {

        // Basic index validation
        if (!inBounds(startCol, row) || !inBounds(targetCol, row)) {
            // Either end outside the board means no path.
            return false;
        }

        // Move direction
        final int step = (targetCol < startCol) ? -1 : 1;

        // The start cell itself is never checked, so the moving block may occupy it. When start
        // equals target, the loop is skipped and the path counts as clear.
        int col = startCol;

        // Walk column by column towards the target
        while (col != targetCol) {

            col += step;

            // The target cell is checked too. From column 1 to column 3, the scan looks at columns
            // 2 and 3.
            if (cellValue(col, row) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets all cells
     */
    public void resetCells() {

        // Loop through every row
        for (int row = 0; row < rows; row++) {

            // Loop through every column in the current row
            for (int col = 0; col < columns; col++) {

                // Resolve the target cell instance if one already exists
                DropNumberCell cell = cells[col][row];

                // Allocate an empty cell model the first time the board is initialized
                if (cell == null) {
                    // Existing cells are reused; only null slots get a new cell, created with its
                    // own coordinates. The loop bounds come from columns and rows, so cells must
                    // have been allocated with those dimensions.
                    cell = new DropNumberCell(col, row, 0);
                    cells[col][row] = cell;
                }

                // Clear numeric value
                cell.setValue(0);

                // Clear locked state
                cell.setLocked(false);
            }
        }
    }

    /**
     * Assigns the field size configuration
     *
     * <p>Currently supported values:</p>
     *
     * <ul>
     * <li>{@link FieldSize#Field5x7} — initializes a 5-column,
     *     7-row field and allocates all required model objects</li>
     * </ul>
     *
     * @param fieldSize target field size preset
     */
    public void setFieldSize(FieldSize fieldSize) {
        // fieldSize must not be null, since a switch on a null enum throws NullPointerException.
        switch(fieldSize) {
            case Field5x7:
                columns = 5;
                rows = 7;
                break;
            // Any other preset is played as 5x7, and the parameter is rewritten so that
            // getFieldSize reports Field5x7.
            default: {
                // Default to the Field5x7 field size configuration
                columns = 5;
                rows = 7;
                fieldSize = FieldSize.Field5x7;
            }
        }
        // Reallocating discards every previous cell, value and lock; resetCells then fills all 35
        // slots of a 5x7 board.
        cells = new DropNumberCell[columns][rows];
        resetCells();
        this.fieldSize = fieldSize;
    }

    /**
     * Returns the queued block value
     *
     * @return queued block value
     */
    public int getQueuedValue() {
        // Return the queued block value
        return queuedValue;
    }

    /**
     * Returns the value of the preview block
     *
     * @return preview block value
     */
    public int getPreviewValue() {
        // Return the preview block value
        return previewValue;
    }

    /**
     * Returns the row count of the board
     *
     * @return number of rows
     */
    public int getRows() {
        // Return rows length
        return rows;
    }

    /**
     * Returns numeric value
     *
     * @param col target column
     * @param row target row
     * @return cell value
     */
    public int cellValue(final int col, final int row) {
        // Return value from stored cell
        return cells[col][row].getValue();
    }

    /**
     * Returns the currently assigned field size preset
     *
     * <p>The returned value reflects the size mode
     * used for initializing the playing field.</p>
     *
     * @return current {@link FieldSize} configuration
     */
    public FieldSize getFieldSize() {
        // Return the currently active field size configuration
        return fieldSize;
    }

    /**
     * Returns the number of columns in the field
     *
     * @return column count
     */
    public int getColumns() {
        // Return configured column count
        return columns;
    }

    /**
     * Top value
     */
    private int topValue;

    /**
     * Highest value
     */
    private int highestValue;

    /**
     * Returns the top cell value
     *
     * @return stored top value
     */
    public int getTopValue() {
        // Return the stored top value
        return topValue;
    }

    /**
     * Returns the highest value
     *
     * @return stored highest value
     */
    public int getHighestValue() {
        // Return the stored highest value
        return highestValue;
    }

    /**
     * Returns the currently falling block
     *
     * @return current block cell
     */
    public DropNumberCell getCurrentBlock() {
        // Return active falling block instance
        return currentBlock;
    }

    /**
     * Returns the next queued block
     *
     * @return next block cell
     */
    public DropNumberCell getNextBlock() {
        // Return the next block
        return nextBlock;
    }

    /**
     * Returns the column where the current block will be dropped
     *
     * @return target column index
     */
    public int getDropColumn() {
        // Return selected column for block dropping
        return dropColumn;
    }

    /**
     * Returns best achieved score
     *
     * @return highest stored score
     */
    public int getBestScore() {
        // Return best score value
        return bestScore;
    }

    /**
     * Returns current score
     *
     * @return score gained in current game session
     */
    public int getScore() {
        // Return current score value
        return score;
    }

    /**
     * States whether the selected cell is locked
     *
     * @param col target column
     * @param row target row
     * @return {@code true} when the cell is locked
     */
    public boolean isCellLocked(final int col, final int row) {

        // Access cell state
        final DropNumberCell cell = cells[col][row];

        // Return locked state of the cell
        return cell.isLocked();
    }

    /**
     * Returns the flag set by {@link #dropBlock(int)}
     *
     * @return {@code true} when the flag is set
     */
    public boolean isMerged() {
        // Return the flag
        return merged;
    }

    /**
     * Generates next random value in range
     * @param bound bound of value
     * @return value in range 0 : bound - 1
     */
    private int nextRandom(final int bound) {

        // Lazy initialization, the generator is not serialized
        if (random == null) {
            // Create random numbers generator
            initRandom();
        }

        // Return next random number in range 0 : bound - 1
        return random.nextInt(bound);
    }

    /**
     * States whether the given coordinates are inside the board
     *
     * @param col column index
     * @param row row index
     * @return {@code true} when coordinates are valid
     */
    public boolean inBounds(final int col, final int row) {

        // Validate column boundaries
        if (col < 0) {
            // Valid coordinates are 0 <= col < columns and 0 <= row < rows; on 5x7 the last cell
            // is (4, 6).
            return false;
        }
        if (col >= columns) {
            return false;
        }

        // Validate row boundaries
        if (row < 0) {
            return false;
        }
        if (row >= rows) {
            return false;
        }

        // Both checks passed => coordinates are valid
        return true;
    }

    /**
     * Cell model for {@link DropNumberGame}
     */
    public static class DropNumberCell implements Serializable {

        private int column;
        private int row;
        private int value;
        private int points;
        private int bonus;
        private final int flags;
        private boolean locked;
        private GameAction action;

        /**
         * Starts with action None and flags 0, while locked, points and bonus keep their defaults
         * (false and 0).
         */
        public DropNumberCell(final int column, final int row, final int value) {
            this(column, row, value, GameAction.None, 0);
        }

        public GameAction getAction() {
            return action;
        }

        public int getPoints() {
            return points;
        }

        public int getBonus() {
            return bonus;
        }

        public int getValue() {
            return value;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(final boolean locked) {
            this.locked = locked;
        }

        public void setAction(final GameAction action) {
            this.action = action;
        }

        public void setPoints(final int points) {
            this.points = points;
        }

        public void setBonus(final int bonus) {
            this.bonus = bonus;
        }

        public void setValue(final int value) {
            this.value = value;
        }

        public void setColumn(final int column) {
            this.column = column;
        }

        public void setRow(final int row) {
            this.row = row;
        }

        public DropNumberCell(final int column, final int row, final int value, final GameAction action) {
            this(column, row, value, action, 0);
        }

        /**
         * All shorter constructors end here. flags is final, so this constructor is the only place
         * it can be set.
         */
        public DropNumberCell(final int column, final int row, final int value, final GameAction action, final int flags) {
            this.column = column;
            this.row = row;
            this.value = value;
            this.action = action;
            this.flags = flags;
        }
    }
}
