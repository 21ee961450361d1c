package game;

/**
 * One cell of a sudoku grid: its place, its value (0 when empty), its notes and whether the player
 * may change it.
 */
public class BoardCell {

    private final int row;
    private final int col;
    private int value;
    private ValueSets notes = ValueSets.EMPTY;
    private final boolean editable;
    private int hintState;

    public BoardCell(int row, int col, int value, boolean editable) {
        this.row = row;
        this.col = col;
        this.value = value;
        this.editable = editable;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getColumn() {
        return col;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ValueSets getNotes() {
        return notes;
    }

    public void setNotes(ValueSets notes) {
        this.notes = notes;
    }

    /** A given cell of the puzzle is not editable. */
    public boolean isEditable() {
        return editable;
    }

    public void setHintState(int hintState) {
        this.hintState = hintState;
    }
}
