/*
 * Holds the state of a merge-equal-tiles puzzle as one shared instance: an n×n int grid where 0
 * means empty, the score, a record value, and a bounded stack of earlier boards for undo.
 * setFieldSize allocates the grid, and newGame marks the game started and places two tiles. Moves
 * and spawning do nothing until both the grid and the started flag are in place. Each swipe
 * snapshots the board onto the undo stack, counts the move, packs and merges every line toward one
 * end through mergeRow (adding merged values to the score) and then spawns one tile. The snapshot,
 * count and spawn happen even when no tile moves.
 */
package app.board;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class GameEngine {
    private static GameEngine instance;
    private final Random random;
    /**
     * Scratch list reused by every swipe. It holds one line's non-zero values in sliding order and
     * is cleared at the start of each line.
     */
    private final List idBuffer;
    /**
     * Each entry is a List of Cell snapshots of the non-zero tiles. The top is the newest board
     * and index 0 is the oldest, which pushUndo trims first.
     */
    private final Stack undoStack;
    private int record;
    private FieldSize sizeType;
    private boolean started = false;
    private boolean gameOver;
    private int undoLimit;
    private int score;
    private int moveCount;
    private int startValue = 2;
    /**
     * Indexed [row][column] in Cell's terms. It is null until setFieldSize allocates it, and
     * isPlayable stays false while it is null.
     */
    private int[][] boardCells;
    private final List emptyCells;
    private final List sortedCells;
    private int fieldSize;
    /**
     * Grows by one Cell for each spawn and is emptied only by clearSpawned (also called from
     * restoreFromCells), so it can hold spawns from several moves.
     */
    private final List spawnedCells;

    /**
     * Immutable record of one position. The swipe and score are filled in only for undo snapshots;
     * the three-argument form carries PlayerAction.None and score 0.
     */
    public static class Cell {
        private final PlayerAction swipe;
        private final int score;
        private final int row;
        private final int column;
        private final int value;

        public Cell(int row, int column, int value) {
            this(row, column, value, PlayerAction.None, 0);
        }

        public int getScore() {
            return this.score;
        }

        public PlayerAction getSwipe() {
            return this.swipe;
        }

        public int getValue() {
            return this.value;
        }

        public int getRow() {
            return this.row;
        }

        public int getColumn() {
            return this.column;
        }

        public Cell(int row, int column, int value, int score) {
            this(row, column, value, PlayerAction.None, score);
        }

        public Cell(int row, int column, int value, PlayerAction swipe, int score) {
            this.row = row;
            this.column = column;
            this.value = value;
            this.swipe = swipe;
            this.score = score;
        }
    }

    private GameEngine() {
        this.gameOver = false;
        this.undoLimit = 1;
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());
        this.idBuffer = new ArrayList();
        this.undoStack = new Stack();
        this.emptyCells = new ArrayList();
        this.sortedCells = new ArrayList();
        this.spawnedCells = new ArrayList();
    }

    /**
     * Records only non-zero tiles, each stamped with the score before the move, so undo must clear
     * the board before writing them back.
     */
    private void pushUndo(PlayerAction swipe) {
        List list = new ArrayList();
        for (int i = 0; i < this.fieldSize; i++) {
            for (int j = 0; j < this.fieldSize; j++) {
                int value = this.boardCells[j][i];
                if (value != 0) {
                    list.add(new Cell(j, i, value, swipe, this.score));
                }
            }
        }
        this.undoStack.push(list);
        // keep only the newest undoLimit states
        while (this.undoStack.size() > this.undoLimit) {
            // Stack extends Vector, so index 0 is the bottom. With undoLimit 1 and two entries,
            // the older one is removed and only the snapshot just pushed remains.
            this.undoStack.remove(0);
        }
    }

    /**
     * Returns without placing anything unless the game is started, the grid exists and gameOver is
     * false. gameOver becomes true only here, when the scan after a move finds no empty cell.
     */
    private void spawnTile(int value) {
        if (!canMove()) {
            return;
        }
        this.emptyCells.clear();
        for (int i = 0; i < this.fieldSize; i++) {
            for (int j = 0; j < this.fieldSize; j++) {
                if (this.boardCells[j][i] == 0) {
                    this.emptyCells.add(new Cell(j, i, 0));
                }
            }
        }
        if (this.emptyCells.size() > 0) {
            // With more than two empty cells, the list is shuffled by as many random pair swaps as
            // it has entries before one index is drawn at random.
            if (this.emptyCells.size() > 2) {
                for (int k = 0; k < this.emptyCells.size(); k++) {
                    int first = this.random.nextInt(this.emptyCells.size());
                    int second = this.random.nextInt(this.emptyCells.size());
                    if (first != second) {
                        Cell firstCell = (Cell) this.emptyCells.get(first);
                        Cell secondCell = (Cell) this.emptyCells.get(second);
                        this.emptyCells.set(first, secondCell);
                        this.emptyCells.set(second, firstCell);
                    }
                }
            }
            Cell cell = (Cell) this.emptyCells.get(this.random.nextInt(this.emptyCells.size()));
            int row = cell.getRow();
            int column = cell.getColumn();
            // The chosen position is written into the grid and also recorded in spawnedCells for
            // the caller to animate or read.
            this.boardCells[row][column] = value;
            this.spawnedCells.add(new Cell(row, column, value));
        } else {
            this.gameOver = true;
        }
        this.emptyCells.clear();
    }

    private boolean canMove() {
        return isPlayable() & (!this.gameOver);
    }

    /**
     * Created lazily on the first call and shared afterwards. The new engine has no grid, so
     * setFieldSize must follow before getCell, setCell or the swipes touch the board.
     */
    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    /**
     * nextInt(100) yields 0 to 99, and only 91 to 99 exceed 90. A 4 therefore appears 9 times in
     * 100 and a 2 otherwise.
     */
    private int randomTileValue() {
        return this.random.nextInt(100) > 90 ? 4 : 2;
    }

    /**
     * Merges each equal neighbouring pair once, scanning from the front, shrinking the list and
     * adding the merged value to score. A merged value is not merged again in the same pass:
     * [2,2,4] becomes [4,4] with score +4, and [2,2,2] becomes [4,2].
     */
    private void mergeRow(List row) {
        int i = 0;
        if (row.size() <= 1) {
            return;
        }
        boolean done = false;
        while (!done) {
            int value = ((Integer) row.get(i)).intValue();
            int next = i + 1;
            if (next >= row.size()) {
                done = true;
            } else {
                int valueNext = ((Integer) row.get(next)).intValue();
                if (value == valueNext) {
                    int merged = value + valueNext;
                    this.score += merged;
                    row.set(i, Integer.valueOf(merged));
                    row.remove(next);
                }
            }
            // Stops once the index after the current one is past the end, which also covers a
            // removal that just shortened the list.
            if (next >= row.size()) {
                done = true;
            }
            i = next;
        }
    }

    public void setCell(int row, int column, int value) {
        this.boardCells[row][column] = value;
    }

    public void setRecord(int value) {
        this.record = value;
    }

    public void setScore(int value) {
        this.score = value;
    }

    public void setUndoLimit(int value) {
        this.undoLimit = value;
    }

    /**
     * If setFieldSize has not run, both spawns are skipped, because canMove needs an allocated
     * grid. The undo stack is left as it is; clearUndo is separate.
     */
    public void newGame() {
        this.started = true;
        this.gameOver = false;
        this.score = 0;
        this.moveCount = 0;
        clearBoard();
        spawnTile(2);
        // The second tile is a 4 when nextInt(100) exceeds 50, which happens 49 times in 100.
        spawnTile(this.random.nextInt(100) > 50 ? 4 : 2);
    }

    /**
     * Restores the newest snapshot's tiles and takes the score from its first cell. A snapshot
     * with no cells keeps the current score. moveCount and gameOver are not
     * changed.
     */
    public boolean undo() {
        int undoCount = getUndoCount();
        boolean restored = false;
        if (undoCount == 0) {
            return false;
        }
        // Clearing first is required because snapshots hold only non-zero tiles. Without it, cells
        // that were empty before the move would keep their post-move values.
        clearBoard();
        Iterator i = ((List) this.undoStack.pop()).iterator();
        while (i.hasNext()) {
            Cell cell = (Cell) i.next();
            this.boardCells[cell.getRow()][cell.getColumn()] = cell.getValue();
            if (!restored) {
                this.score = cell.getScore();
                restored = true;
            }
        }
        return true;
    }

    /**
     * Appends on top without trimming to undoLimit. A loaded stack can therefore exceed the limit
     * until the next pushUndo trims it.
     */
    public void pushState(List state) {
        this.undoStack.add(state);
    }

    public void clearSpawned() {
        this.spawnedCells.clear();
    }

    public void clearBoard() {
        for (int i = 0; i < this.fieldSize; i++) {
            for (int j = 0; j < this.fieldSize; j++) {
                this.boardCells[j][i] = 0;
            }
        }
    }

    public void clearUndo() {
        this.undoStack.clear();
    }

    /**
     * Any value other than the three listed falls back to 4×4 and stores Field4x4 as the size
     * type.
     */
    public void setFieldSize(FieldSize fieldSize) {
        switch (fieldSize) {
            case Field4x4:
                this.fieldSize = 4;
                break;
            case Field5x5:
                this.fieldSize = 5;
                break;
            case Field6x6:
                this.fieldSize = 6;
                break;
            default:
                this.fieldSize = 4;
                fieldSize = FieldSize.Field4x4;
                break;
        }
        // A new zeroed grid replaces the old one, so the board contents are lost and must be
        // reloaded or restarted.
        this.boardCells = (int[][]) Array.newInstance(Integer.TYPE, this.fieldSize, this.fieldSize);
        this.sizeType = fieldSize;
    }

    /**
     * Returns the live list, so later spawns and clearSpawned change what the caller holds.
     */
    public List getSpawnedCells() {
        return this.spawnedCells;
    }

    public int getSize() {
        return this.fieldSize;
    }

    public int getCell(int row, int column) {
        return this.boardCells[row][column];
    }

    public FieldSize getSizeType() {
        return this.sizeType;
    }

    /**
     * Null when the stack is empty; otherwise the newest snapshot, which stays on the stack.
     */
    public List getLastState() {
        if (getUndoCount() == 0) {
            return null;
        }
        return (List) this.undoStack.peek();
    }

    /**
     * Index 0 is the oldest retained snapshot, and out-of-range indexes give null.
     */
    public List getState(int index) {
        if (index >= 0 && index < this.undoStack.size()) {
            return (List) this.undoStack.get(index);
        }
        return null;
    }

    public int getRecord() {
        return this.record;
    }

    public int getScore() {
        return this.score;
    }

    public int getUndoCount() {
        return this.undoStack.size();
    }

    public boolean isPlayable() {
        return this.started && this.boardCells != null;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }

    /**
     * For each first index, values along the second index are inserted at the front, so the list
     * runs from the highest index down. After merging, they are written back from index
     * fieldSize-1 downward and the rest are zeroed.
     */
    public void swipeDown() {
        int source;
        if (!canMove()) {
            return;
        }
        pushUndo(PlayerAction.SwipeDown);
        this.moveCount++;
        for (int line = 0; line < this.fieldSize; line++) {
            this.idBuffer.clear();
            for (int j = 0; j < this.fieldSize; j++) {
                int cell = this.boardCells[line][j];
                if (cell != 0) {
                    this.idBuffer.add(0, Integer.valueOf(cell));
                }
            }
            // Example on a line [2,0,2,4]: the list is [4,2,2], which merges to [4,4] with score
            // +4, and the line becomes [0,0,4,4].
            mergeRow(this.idBuffer);
            int target = this.fieldSize - 1;
            int next = 0;
            while (true) {
                source = next;
                if (target < 0) {
                    break;
                }
                if (source < 0 || source >= this.idBuffer.size()) {
                    this.boardCells[line][target] = 0;
                } else {
                    this.boardCells[line][target] = ((Integer) this.idBuffer.get(source)).intValue();
                }
                target--;
                next = source + 1;
            }
        }
        spawnTile(randomTileValue());
    }

    /**
     * Fixes the second index and gathers values in increasing first index, merges them, then
     * writes them back from first index 0 with zeros after. For example, [0,4,4,2] becomes
     * [8,2,0,0] with score +8.
     */
    public void swipeLeft() {
        if (!canMove()) {
            return;
        }
        pushUndo(PlayerAction.SwipeLeft);
        this.moveCount++;
        for (int i = 0; i < this.fieldSize; i++) {
            this.idBuffer.clear();
            for (int j = 0; j < this.fieldSize; j++) {
                int current = this.boardCells[j][i];
                if (current != 0) {
                    this.idBuffer.add(Integer.valueOf(current));
                }
            }
            mergeRow(this.idBuffer);
            int k = 0;
            while (k < this.fieldSize) {
                if (k < this.idBuffer.size()) {
                    this.boardCells[k][i] = ((Integer) this.idBuffer.get(k)).intValue();
                } else {
                    this.boardCells[k][i] = 0;
                }
                k++;
            }
        }
        spawnTile(randomTileValue());
    }

    /**
     * Mirrors swipeLeft: values along the first index are gathered from the highest index down and
     * written back from fieldSize-1, so tiles collect at the high end of the first index.
     */
    public void swipeRight() {
        int source;
        if (!canMove()) {
            return;
        }
        pushUndo(PlayerAction.SwipeRight);
        this.moveCount++;
        for (int line = 0; line < this.fieldSize; line++) {
            this.idBuffer.clear();
            for (int j = 0; j < this.fieldSize; j++) {
                int cell = this.boardCells[j][line];
                if (cell != 0) {
                    this.idBuffer.add(0, Integer.valueOf(cell));
                }
            }
            mergeRow(this.idBuffer);
            int target = this.fieldSize - 1;
            int next = 0;
            while (true) {
                source = next;
                if (target < 0) {
                    break;
                }
                if (source < 0 || source >= this.idBuffer.size()) {
                    this.boardCells[target][line] = 0;
                } else {
                    this.boardCells[target][line] = ((Integer) this.idBuffer.get(source)).intValue();
                }
                target--;
                next = source + 1;
            }
        }
        spawnTile(randomTileValue());
    }

    /**
     * Packs each line toward second index 0. For example, [2,2,2,0] gathers [2,2,2], merges to
     * [4,2], and is written back as [4,2,0,0].
     */
    public void swipeUp() {
        if (!canMove()) {
            return;
        }
        pushUndo(PlayerAction.SwipeUp);
        this.moveCount++;
        for (int line = 0; line < this.fieldSize; line++) {
            this.idBuffer.clear();
            for (int j = 0; j < this.fieldSize; j++) {
                int cell = this.boardCells[line][j];
                if (cell != 0) {
                    this.idBuffer.add(Integer.valueOf(cell));
                }
            }
            mergeRow(this.idBuffer);
            int k = 0;
            while (k < this.fieldSize) {
                if (k < this.idBuffer.size()) {
                    this.boardCells[line][k] = ((Integer) this.idBuffer.get(k)).intValue();
                } else {
                    this.boardCells[line][k] = 0;
                }
                k++;
            }
        }
        spawnTile(randomTileValue());
    }

    /**
     * Clears gameOver, drops the newest undo snapshot, and removes the four smallest entries among
     * all cells. Empty cells are included as value 0 and sort first, so a board with four or more
     * empty cells loses no tile, while a board with two empty cells loses its two smallest tiles.
     */
    public void restoreFromCells() {
        this.gameOver = false;
        this.sortedCells.clear();
        for (int i = 0; i < this.fieldSize; i++) {
            for (int j = 0; j < this.fieldSize; j++) {
                int value = this.boardCells[j][i];
                this.sortedCells.add(new Cell(j, i, value));
            }
        }
        // Orders cells by ascending value. Collections.sort is stable, so among equal values the
        // cell scanned earlier is removed first.
        Collections.sort(this.sortedCells, new Comparator<Cell>() {
            public int compareValues(Cell first, Cell second) {
                if (first.getValue() != second.getValue()) {
                    if (first.getValue() < second.getValue()) {
                        return -1;
                    }
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Cell cell, Cell cell2) {
                return compareValues(cell, cell2);
            }
        });
        if (this.undoStack.size() > 0) {
            this.undoStack.pop();
        }
        // drop the four lowest tiles and put the rest back
        for (int k = 0; k < 4; k++) {
            if (this.sortedCells.size() > 0) {
                this.sortedCells.remove(0);
            }
        }
        // The board is cleared and the kept cells are written back; zero-valued survivors simply
        // rewrite empty cells.
        clearBoard();
        clearSpawned();
        Iterator it = this.sortedCells.iterator();
        while (it.hasNext()) {
            Cell cell = (Cell) it.next();
            int row = cell.getRow();
            int column = cell.getColumn();
            int value = cell.getValue();
            this.boardCells[row][column] = value;
        }
        this.sortedCells.clear();
    }
}
