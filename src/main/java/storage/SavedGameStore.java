/*
 * Saves a game's scores, board grids and piece arrays from a RalteLioActivity into
 * SharedPreferences and restores them later. Each array goes through Java object serialization,
 * and the bytes are stored as the text Arrays.toString gives for them. decodeBytes parses that
 * text back into bytes for ObjectInputStream. saveGame commits either every key or none. loadGame
 * applies the two scores first, then applies the arrays only when all thirteen array keys are
 * present.
 */
package storage;

import android.content.SharedPreferences;

import dalmelix.karavan.sudoku.oldblockpuzzle.RalteLioActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class SavedGameStore {
    /**
     * saveGame and loadModels must use the same key for each value; renaming a key makes data
     * saved under the old name invisible, so loads fall back to defaults.
     */
    private final String highScore = "highScore";
    private final String score = "score";
    private final String models = "models";
    private final String count = "count";
    private final String random = "random";
    private final String modelX = "modelX";
    private final String modelY = "modelY";
    private final String modelXInit = "modelXInit";
    private final String modelYInit = "modelYInit";
    private final String cards = "cards";
    private final String temps = "temps";
    private final String eliminate = "eliminate";
    private final String modelOne = "modelOne";
    private final String modelTwo = "modelTwo";
    private final String modelThree = "modelThree";
    private final String modelFree = "modelFree";
    /**
     * Separator between numbers in the text produced by Arrays.toString, used by decodeBytes to
     * split items.
     */
    private final String three = ",";

    public void saveGame(SharedPreferences preferences, RalteLioActivity gameRenderer) {
        if (preferences == null || gameRenderer == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        // All puts are staged before commit; if any getter or serialize throws, the editor is
        // dropped and none of the staged values are written, so the previously saved game stays as
        // it was.
        try {
            editor.putInt(highScore, gameRenderer.getBestScore());
            editor.putInt(score, gameRenderer.getScore());

            editor.putInt(count, gameRenderer.getPiecesLeft());
            editor.putString(models, serialize(gameRenderer.getPieceCells()));
            editor.putString(random, serialize(gameRenderer.getPieceTypes()));
            editor.putString(modelX, serialize(gameRenderer.getPieceX()));
            editor.putString(modelY, serialize(gameRenderer.getPieceY()));
            editor.putString(modelXInit, serialize(gameRenderer.getHomeX()));
            editor.putString(modelYInit, serialize(gameRenderer.getHomeY()));
            editor.putString(cards, serialize(gameRenderer.getBoard()));
            editor.putString(temps, serialize(gameRenderer.getCommittedBoard()));
            editor.putString(eliminate, serialize(gameRenderer.getClearHighlight()));
            editor.putString(modelOne, serialize(gameRenderer.getPieceShape0()));
            editor.putString(modelTwo, serialize(gameRenderer.getPieceShape1()));
            editor.putString(modelThree, serialize(gameRenderer.getPieceShape2()));
            editor.putString(modelFree, serialize(gameRenderer.getPieceActive()));
        } catch (Exception e) {
            editor = null;
        }
        // commit writes synchronously; its boolean result is ignored.
        if (editor != null)
            editor.commit();
    }

    public void loadGame(SharedPreferences preferences, RalteLioActivity gameRenderer) {
        if (preferences == null || gameRenderer == null)
            return;

        try {
            // Scores are set before the arrays, so if loadModels throws part way, the scores and
            // any setters already called stay applied; a missing integer key falls back to 0.
            gameRenderer.setBestScore(preferences.getInt(highScore, 0));
            gameRenderer.setScore(preferences.getInt(score, 0));
            loadModels(preferences, gameRenderer);
        } catch (Exception e) {
            // Ignore read errors.
        }
    }

    /**
     * Turns an object into serialization bytes and then into text such as "[1, -2, 0]", one signed
     * decimal per byte, so it fits in a preference string; a non-serializable object makes
     * writeObject throw, which aborts saveGame.
     */
    private String serialize(Object object) throws IOException {
        byte[] bytes;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);
        o.writeObject(object);
        o.flush();
        bytes = b.toByteArray();
        return Arrays.toString(bytes);
    }

    private void loadModels(SharedPreferences preferences, RalteLioActivity gameRenderer) throws IOException, ClassNotFoundException {
        ByteArrayInputStream modelsBytes = decodeBytes(preferences.getString(models, ""));
        ByteArrayInputStream modelRand = decodeBytes(preferences.getString(random, ""));
        ByteArrayInputStream modelXBytes = decodeBytes(preferences.getString(modelX, ""));
        ByteArrayInputStream modelYBytes = decodeBytes(preferences.getString(modelY, ""));
        ByteArrayInputStream modelXInitBytes = decodeBytes(preferences.getString(modelXInit, ""));
        ByteArrayInputStream modelYInitBytes = decodeBytes(preferences.getString(modelYInit, ""));
        ByteArrayInputStream cardBytes = decodeBytes(preferences.getString(cards, ""));
        ByteArrayInputStream tempBytes = decodeBytes(preferences.getString(temps, ""));
        ByteArrayInputStream remBytes = decodeBytes(preferences.getString(eliminate, ""));
        ByteArrayInputStream modelOneBytes = decodeBytes(preferences.getString(modelOne, ""));
        ByteArrayInputStream modelTwoBytes = decodeBytes(preferences.getString(modelTwo, ""));
        ByteArrayInputStream modelThreeBytes = decodeBytes(preferences.getString(modelThree, ""));
        ByteArrayInputStream modelFreeBytes = decodeBytes(preferences.getString(modelFree, ""));

        // An empty default means the key was never saved; returning before any setter leaves the
        // renderer's board and pieces untouched when even one key is missing.
        if (modelsBytes == null || modelRand == null || modelXBytes == null || modelYBytes == null
            || modelXInitBytes == null || modelYInitBytes == null || cardBytes == null || tempBytes == null
            || remBytes == null || modelOneBytes == null || modelTwoBytes == null || modelThreeBytes == null
            || modelFreeBytes == null) {
            return;
        }

        // Each cast must match the type saveGame wrote for that key, e.g. int[][][] for piece
        // cells; a mismatch throws ClassCastException, caught in loadGame after earlier setters
        // have already run.
        gameRenderer.setPieceCells((int[][][]) new ObjectInputStream(modelsBytes).readObject());
        gameRenderer.setPieceTypes((int[]) new ObjectInputStream(modelRand).readObject());
        gameRenderer.setPieceX((float[]) new ObjectInputStream(modelXBytes).readObject());
        gameRenderer.setPieceY((float[]) new ObjectInputStream(modelYBytes).readObject());
        gameRenderer.setHomeX((float[]) new ObjectInputStream(modelXInitBytes).readObject());
        gameRenderer.setHomeY((float[]) new ObjectInputStream(modelYInitBytes).readObject());
        gameRenderer.setBoard((int[][]) new ObjectInputStream(cardBytes).readObject());
        gameRenderer.setCommittedBoard((int[][]) new ObjectInputStream(tempBytes).readObject());
        gameRenderer.setClearHighlight((int[][]) new ObjectInputStream(remBytes).readObject());
        gameRenderer.setPieceShape0((int[][]) new ObjectInputStream(modelOneBytes).readObject());
        gameRenderer.setPieceShape1((int[][]) new ObjectInputStream(modelTwoBytes).readObject());
        gameRenderer.setPieceShape2((int[][]) new ObjectInputStream(modelThreeBytes).readObject());
        gameRenderer.setPieceActive((int[]) new ObjectInputStream(modelFreeBytes).readObject());
        // The piece count is restored last and only when every array loaded; when the key is
        // absent it becomes 0.
        gameRenderer.setPiecesLeft(preferences.getInt(count, 0));
    }

    // Parses text produced by Arrays.toString(byte[]) back into a byte stream.
    private ByteArrayInputStream decodeBytes(String stored) {
        if (stored == null || stored.length() == 0)
            return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Drops the surrounding brackets and appends a trailing separator so every number, the
        // last included, ends with a comma; e.g. "[1, -2]" becomes "1, -2,".
        String listing = stored.substring(1, (stored.length() - 1)) + three;

        boolean process = true;
        int total = 0;
        while (process) {
            int beg = total;
            int end = listing.indexOf(three, beg);
            if (end == -1) {
                process = false;
                continue;
            }
            String item = listing.substring(beg, end);
            // trim removes the space Arrays.toString puts after each comma; for "[]" the first
            // item is empty and parseInt throws NumberFormatException, which loadGame catches.
            int i = Integer.parseInt(item.trim());
            // ByteArrayOutputStream keeps only the low 8 bits of the int, so -2 is written as the
            // byte 0xFE, which is the original signed byte again.
            output.write(i);

            // Skips past the item and its comma: for "1, -2," total goes from 0 to 2 to 6, where
            // indexOf finds no further comma and the loop ends.
            total += (item.length() + 1);
        }
        return new ByteArrayInputStream(output.toByteArray());
    }
}
