/*
 * Saves and loads a GameEngine's record, score, grid and undo stack in SharedPreferences. Every
 * key is suffixed with the engine's current size type, so each board size keeps separate entries.
 * The grid is stored as one comma-terminated value per cell. The undo stack is stored as
 * ';'-terminated snapshots, each a run of '.'-terminated items of the form row,column,value,score
 * with a trailing comma. The grid or the undo stack is replaced only when its whole string parses.
 */
package app.board;

import android.content.SharedPreferences;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class GameStorage {
    private final String recordKey = "record";
    private final String scoreKey = "score";
    private final String fieldKey = "field";
    private final String undoKey = "undoStack";
    private final String separator = ",";
    private final String dot = ".";
    private final String semicolon = ";";

    /**
     * Each item needs four comma-terminated integers; a missing comma or a non-number makes the
     * whole snapshot null. The swipe is not stored, so restored cells carry PlayerAction.None. For
     * example, "0,1,4,12,.2,3,2,12,." gives two cells, both with score 12.
     */
    private List parseState(String history) {
        if (history == null || history.length() == 0) {
            return null;
        }
        List state = new ArrayList();
        int pos = 0;
        try {
            while (pos < history.length()) {
                int end = history.indexOf(".", pos);
                if (end != -1) {
                    String item = history.substring(pos, end);
                    int comma1 = item.indexOf(",", 0);
                    int row = Integer.parseInt(item.substring(0, comma1));
                    int start2 = comma1 + 1;
                    int comma2 = item.indexOf(",", start2);
                    int column = Integer.parseInt(item.substring(start2, comma2));
                    int start3 = comma2 + 1;
                    int comma3 = item.indexOf(",", start3);
                    int value = Integer.parseInt(item.substring(start3, comma3));
                    int start4 = comma3 + 1;
                    int comma4 = item.indexOf(",", start4);
                    int score = Integer.parseInt(item.substring(start4, comma4));
                    state.add(new GameEngine.Cell(row, column, value, score));
                    pos = end + 1;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return state;
    }

    private void loadField(SharedPreferences storage, GameEngine board) {
        // A missing key returns the "" default, and the board is left untouched.
        String field = storage.getString("field" + board.getSizeType(), "");
        if (field == null || field.length() == 0) {
            return;
        }
        int size = board.getSize();
        boolean ok = true;
        int[][] data = (int[][]) Array.newInstance(Integer.TYPE, size, size);
        int pos = 0;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            int j = 0;
            while (true) {
                if (j >= size) {
                    break;
                }
                try {
                    // Running out of text before all size*size values are read marks the load as
                    // failed, so a shorter string leaves the grid as it was.
                    if (pos >= field.length()) {
                        ok = false;
                        break;
                    }
                    int comma = field.indexOf(",", pos);
                    if (comma != -1) {
                        // Reads in the same order save writes: the outer loop runs over the column
                        // index i and the inner loop over the row index j, so data[j][i] matches
                        // getCell(j, i).
                        data[j][i] = Integer.parseInt(field.substring(pos, comma));
                        pos = comma + 1;
                        j++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    ok = false;
                    break;
                }
            }
            i++;
        }
        // Only a complete parse replaces the grid: clearBoard runs first, then every cell is set.
        if (ok) {
            board.clearBoard();
            for (int column = 0; column < size; column++) {
                for (int row = 0; row < size; row++) {
                    board.setCell(row, column, data[row][column]);
                }
            }
        }
    }

    private void loadUndoStack(SharedPreferences storage, GameEngine board) {
        String undo = storage.getString("undoStack" + board.getSizeType(), "");
        if (undo == null || undo.length() == 0) {
            return;
        }
        Stack stack = new Stack();
        int pos = 0;
        // Snapshots are collected in stored order, and save writes them oldest first, so the
        // rebuilt stack keeps the newest on top. If any snapshot fails to parse, the method
        // returns before clearUndo, so the engine's existing stack stays.
        while (pos < undo.length()) {
            int end = undo.indexOf(";", pos);
            if (end != -1) {
                String state = undo.substring(pos, end);
                List parsed = parseState(state);
                if (parsed != null) {
                    stack.push(parsed);
                    pos = end + 1;
                } else {
                    return;
                }
            }
        }
        board.clearUndo();
        for (int i = 0; i < stack.size(); i++) {
            board.pushState((List) stack.get(i));
        }
    }

    /**
     * Record and score are applied before the grid and the undo stack, so a later failure still
     * leaves them loaded. Exceptions are swallowed.
     */
    public void load(SharedPreferences storage, GameEngine board) {
        if (storage == null || board == null) {
            return;
        }
        try {
            FieldSize size = board.getSizeType();
            int record = storage.getInt("record" + size, 0);
            int score = storage.getInt("score" + size, 0);
            board.setRecord(record);
            board.setScore(score);
            loadField(storage, board);
            loadUndoStack(storage, board);
        } catch (Exception e) {
        }
    }

    /**
     * Both strings are built before anything is put. If building throws, editor is null and commit
     * is skipped, so no stored key changes. commit writes synchronously; a 4×4 board produces 16
     * comma-terminated values.
     */
    public void save(SharedPreferences storage, GameEngine board) {
        SharedPreferences.Editor editor;
        if (storage == null || board == null) {
            return;
        }
        SharedPreferences.Editor openEditor = storage.edit();
        try {
            FieldSize size = board.getSizeType();
            int record = board.getRecord();
            int score = board.getScore();
            int boardSize = board.getSize();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    sb.append(board.getCell(j, i)).append(",");
                }
            }
            String field = sb.toString();
            sb.setLength(0);
            for (int index = 0; index < board.getUndoCount(); index++) {
                List state = board.getState(index);
                if (state != null) {
                    Iterator it = state.iterator();
                    while (it.hasNext()) {
                        GameEngine.Cell cell = (GameEngine.Cell) it.next();
                        sb.append(cell.getRow()).append(",").append(cell.getColumn()).append(",").append(cell.getValue()).append(",").append(cell.getScore()).append(",").append(".");
                    }
                    sb.append(";");
                }
            }
            String undo = sb.toString();
            openEditor.putInt("record" + size, record);
            openEditor.putInt("score" + size, score);
            openEditor.putString("field" + size, field);
            openEditor.putString("undoStack" + size, undo);
            editor = openEditor;
        } catch (Exception e) {
            editor = null;
        }
        if (editor != null) {
            editor.commit();
        }
    }
}
