/*
 * Saves game state to SharedPreferences and restores it. Scores and counters are stored as plain
 * ints. Each array is stored as the text of its Java-serialized bytes, and restore decodes that
 * text with toByteStream before deserializing it into the activity's setters. A failure during
 * save discards the whole edit. On restore, the ints are already applied before the arrays are
 * read. The arrays are applied only when all twelve strings are present.
 */
package app.raltelio.ui;

import android.content.SharedPreferences;

import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class GameStateStore {

    /**
     * These key strings are what saved data is looked up by. Renaming a field is harmless, but
     * changing a string makes restore find nothing under the old key.
     */
    private final String best_key = "highScore";
    private final String score_key = "score";
    private final String turnIndex_key = "topStars";
    private final String coins_key = "turnNumber";

    private final String pieceShapes_key = "models";
    private final String pieceBonus_key = "rotatableModel";
    private final String pieceColors_key = "random";
    private final String pieceX_key = "modelX";
    private final String pieceY_key = "modelY";
    private final String board_key = "cards";
    private final String backupGrid_key = "temps";
    private final String highlightGrid_key = "eliminate";
    private final String first_shape_key = "modelOne";
    private final String second_shape_key = "modelTwo";
    private final String third_shape_key = "modelThree";
    private final String available_key = "modelFree";
    private final String piecesLeft_key = "count";
    private final String separator = ",";

    /**
     * Returns the stream bytes as Arrays.toString text of signed bytes, such as "[12, -3, 7]".
     * toByteStream parses exactly this bracketed, comma-and-space format, so the two must change
     * together.
     */
    private String serialize(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        oos.flush();
        return Arrays.toString(bos.toByteArray());
    }

    /**
     * Each getString defaults to "", and toByteStream turns that into null. A missing key
     * therefore fails the guard below instead of throwing.
     */
    private void restoreModels(SharedPreferences preferences, RalteLioActivity activity) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bisShapes = toByteStream(preferences.getString(pieceShapes_key, ""));
        ByteArrayInputStream bisBonus = toByteStream(preferences.getString(pieceBonus_key, ""));
        ByteArrayInputStream bisColors = toByteStream(preferences.getString(pieceColors_key, ""));
        ByteArrayInputStream bisX = toByteStream(preferences.getString(pieceX_key, ""));
        ByteArrayInputStream bisY = toByteStream(preferences.getString(pieceY_key, ""));
        ByteArrayInputStream bisCaches = toByteStream(preferences.getString(board_key, ""));
        ByteArrayInputStream bisTemps = toByteStream(preferences.getString(backupGrid_key, ""));
        ByteArrayInputStream bisEliminate = toByteStream(preferences.getString(highlightGrid_key, ""));
        ByteArrayInputStream bisModelOne = toByteStream(preferences.getString(first_shape_key, ""));
        ByteArrayInputStream bisModelTwo = toByteStream(preferences.getString(second_shape_key, ""));
        ByteArrayInputStream bisModelThree = toByteStream(preferences.getString(third_shape_key, ""));
        ByteArrayInputStream bisModelFree = toByteStream(preferences.getString(available_key, ""));

        // All twelve arrays must be present or none are applied, which keeps shapes, positions and
        // grids from mixing saved and fresh values. If a readObject throws partway, the setters
        // before it have already run.
        if (bisShapes != null && bisColors != null && bisX != null && bisY != null && bisBonus != null
                && bisCaches != null && bisTemps != null && bisEliminate != null
                && bisModelOne != null && bisModelTwo != null && bisModelThree != null && bisModelFree != null) {
            // Each cast must match the type that save wrote under the same key, or a
            // ClassCastException reaches the catch in restore.
            activity.setPieceShapes((int[][][]) new ObjectInputStream(bisShapes).readObject());
            activity.setBonusFlags((boolean[][]) new ObjectInputStream(bisBonus).readObject());
            activity.setPieceColors((int[]) new ObjectInputStream(bisColors).readObject());
            activity.setPieceX((float[]) new ObjectInputStream(bisX).readObject());
            activity.setPieceY((float[]) new ObjectInputStream(bisY).readObject());
            activity.setBoard((int[][]) new ObjectInputStream(bisCaches).readObject());
            activity.setBackupGrid((int[][]) new ObjectInputStream(bisTemps).readObject());
            activity.setHighlightGrid((int[][]) new ObjectInputStream(bisEliminate).readObject());
            activity.setFirstShape((int[][]) new ObjectInputStream(bisModelOne).readObject());
            activity.setSecondShape((int[][]) new ObjectInputStream(bisModelTwo).readObject());
            activity.setThirdShape((int[][]) new ObjectInputStream(bisModelThree).readObject());
            activity.setPieceAvailable((int[]) new ObjectInputStream(bisModelFree).readObject());
            // piecesLeft is restored only alongside the arrays, even though save always writes it.
            activity.setPiecesLeft(preferences.getInt(piecesLeft_key, 0));
        }
    }

    // Parses the "[b0, b1, ...]" text written by serialize back into bytes.
    private ByteArrayInputStream toByteStream(String string) {
        // Stays null for null or empty input, which restoreModels treats as "not saved".
        ByteArrayInputStream result = null;
        if (string != null && string.length() != 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int authLength = string.length();
            // Strips the brackets and appends a comma so that every element, including the last,
            // ends in a comma. For example, "[3, -1]" becomes "3, -1,", which parses as 3 and then
            // " -1" trimmed to -1.
            string = string.substring(1, authLength - 1) + ",";
            int beginIndex = 0;
            boolean hasMore = true;
            while (hasMore) {
                int endIndex = string.indexOf(",", beginIndex);
                if (endIndex != -1) {
                    // write(int) keeps only the low 8 bits, so -1 is written back as byte 0xFF,
                    // restoring the original signed byte.
                    baos.write(Integer.parseInt(string.substring(beginIndex, endIndex).trim()));
                    beginIndex = endIndex + 1;
                } else {
                    hasMore = false;
                }
            }
            result = new ByteArrayInputStream(baos.toByteArray());
        }
        return result;
    }

    /**
     * Does nothing if either argument is null.
     */
    public void restore(SharedPreferences preferences, RalteLioActivity activity) {
        if (preferences == null || activity == null) {
            return;
        }

        try {
            // The ints are set before restoreModels, so they stay applied even if array decoding
            // throws. Every exception is swallowed, leaving the remaining fields at their current
            // values.
            activity.setBest(preferences.getInt(best_key, 0));
            activity.setScore(preferences.getInt(score_key, 0));
            activity.setTurnIndex(preferences.getInt(turnIndex_key, 0));
            activity.setCoins(preferences.getInt(coins_key, 0));

            restoreModels(preferences, activity);
        } catch (Exception ignore) {

        }
    }

    /**
     * Does nothing if either argument is null. Nothing is written unless every value serializes.
     */
    public void save(SharedPreferences preferences, RalteLioActivity activity)  {
        if (preferences == null || activity == null) {
            return;
        }

        SharedPreferences.Editor e = preferences.edit();
        try {
            e.putInt(best_key, activity.getBest());
            e.putInt(score_key, activity.getScore());
            e.putInt(turnIndex_key, activity.getTurnIndex());
            e.putInt(coins_key, activity.getCoins());
            e.putInt(piecesLeft_key, activity.getPiecesLeft());

            // serialize throws IOException for a value Java serialization cannot write. The catch
            // then drops the editor, discarding the puts already made.
            e.putString(pieceShapes_key, serialize(activity.getPieceShapes()));
            e.putString(pieceBonus_key, serialize(activity.getBonusFlags()));
            e.putString(pieceColors_key, serialize(activity.getPieceColors()));
            e.putString(pieceX_key, serialize(activity.getPieceX()));
            e.putString(pieceY_key, serialize(activity.getPieceY()));
            e.putString(board_key, serialize(activity.getBoardGrid()));
            e.putString(backupGrid_key, serialize(activity.getBackupGrid()));
            e.putString(highlightGrid_key, serialize(activity.getHighlightGrid()));
            e.putString(first_shape_key, serialize(activity.getFirstShape()));
            e.putString(second_shape_key, serialize(activity.getSecondShape()));
            e.putString(third_shape_key, serialize(activity.getThirdShape()));
            e.putString(available_key, serialize(activity.getPieceAvailable()));
        } catch (Exception ignore) {
            e = null;
        }

        if (e != null) {
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            e.apply();
        }
    }
}
