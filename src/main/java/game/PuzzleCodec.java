package game;

import java.util.HashMap;
import java.util.Map;

/**
 * A 9x9 grid of cells and its text form.
 * <p>
 * Two forms are read: a puzzle as 81 digits (0 for an empty cell, every other digit a given), and
 * what {@link #serialize()} writes: 81 cells joined by '|', each its value, led by '!' for a given
 * and followed by '.' and the digits of its notes when it has any.
 */
public class PuzzleCodec {

    private final BoardCell[][] cells = new BoardCell[9][9];
    private BoardCell lastCell;

    /** An empty or short text leaves the remaining cells empty and editable. */
    public static PuzzleCodec decode(String data) {
        if (data == null) data = "";
        boolean plain = data.indexOf('|') < 0;
        String[] tokens = plain ? data.split("") : data.split("\\|");
        PuzzleCodec codec = new PuzzleCodec();
        for (int i = 0; i < 81; i++) {
            String token = i < tokens.length ? tokens[i] : "";
            boolean given = token.startsWith("!");
            if (given) token = token.substring(1);
            int dot = token.indexOf('.');
            String digits = dot < 0 ? token : token.substring(0, dot);
            int value = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            BoardCell cell = new BoardCell(i / 9, i % 9, value, plain ? value == 0 : !given);
            if (dot >= 0) {
                ValueSets notes = ValueSets.EMPTY;
                for (char c : token.substring(dot + 1).toCharArray()) {
                    notes = notes.withNumber(c - '0');
                }
                cell.setNotes(notes);
            }
            codec.cells[i / 9][i % 9] = cell;
        }
        return codec;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            BoardCell cell = cells[i / 9][i % 9];
            if (i > 0) sb.append('|');
            if (!cell.isEditable()) sb.append('!');
            sb.append(cell.getValue());
            if (!cell.getNotes().isEmpty()) {
                sb.append('.');
                for (int n : cell.getNotes().getValues()) sb.append(n);
            }
        }
        return sb.toString();
    }

    public BoardCell[][] getCells() {
        return cells;
    }

    public BoardCell getCell(int row, int col) {
        return cells[row][col];
    }

    /** How often each number 1 to 9 stands in the grid; every key is present. */
    public Map<Integer, Integer> getValueCounts() {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int n = 1; n <= 9; n++) counts.put(n, 0);
        for (BoardCell[] row : cells) {
            for (BoardCell cell : row) {
                if (cell.getValue() > 0) counts.put(cell.getValue(), counts.get(cell.getValue()) + 1);
            }
        }
        return counts;
    }

    /** The cell whose value was changed last in this session, or null. */
    public BoardCell getLastCell() {
        return lastCell;
    }

    void setLastCell(BoardCell cell) {
        lastCell = cell;
    }
}
