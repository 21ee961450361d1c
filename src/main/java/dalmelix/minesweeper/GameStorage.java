/*
 * Saves and loads a Game and its LevelStats in SharedPreferences, with one key set per game
 * variant. Objects go through Java serialization, and serialize stores the bytes as the text from
 * Arrays.toString; decodeStream parses that text back into a byte stream for ObjectInputStream.
 * Load methods return null when the key is missing or any step throws.
 */
package dalmelix.minesweeper;

import android.content.SharedPreferences;

import app.data.LevelStats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class GameStorage {

    /**
     * Added to every key, so for example a MINESWEEPER game is stored under
     * "modelStorage_pkMINESWEEPER" and each variant keeps its own save.
     */
    private final Game.GameVariant mode;
    private final String separator = ",";

    public GameStorage(Game.GameVariant mode) {
        this.mode = mode;
    }

    private String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        return Arrays.toString(bos.toByteArray());
    }

    // Parses the "[1, 2, 3]" text written by serialize back into bytes
    private ByteArrayInputStream decodeStream(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        // Drops the brackets and adds a trailing separator so each value ends in a comma. For
        // example "[5, -3]" becomes "5, -3,", which yields 5 and then -3. write keeps the low 8
        // bits, so -3 comes back as the same signed byte.
        str = str.substring(1, str.length() - 1) + separator;

        String data;
        int newPos, oldPos;
        oldPos = 0;
        boolean loop = true;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while (loop) {
            newPos = str.indexOf(separator, oldPos);
            if (newPos == -1) {
                loop = false;
                continue;
            }
            data = str.substring(oldPos, newPos);
            data = data.trim();
            os.write(Integer.parseInt(data));
            oldPos = newPos + 1;
        }

        return new ByteArrayInputStream(os.toByteArray());

    }


    public Game loadGame(SharedPreferences preferences) {

        Game game = null;
        if (preferences == null) return null;
        try {

            String key = "modelStorage_pk" + mode;

            // A missing key gives "", which decodeStream turns into null, so no game is returned.
            String serializedStr = preferences.getString(key, "");
            ByteArrayInputStream bis = decodeStream(serializedStr);

            if (bis != null) {
                ObjectInputStream ois = new ObjectInputStream(bis);
                // Any failure here, such as a bad number or a class mismatch, is caught below and
                // the method returns null.
                game = (Game) ois.readObject();
            }
        } catch (Exception e) {
        }
        return game;
    }

    public LevelStats loadStatistics(SharedPreferences preferences) {
        LevelStats statistics = null;

        if (preferences == null) return null;

        try {
            String key = "statisticsStorage_pk" + mode;
            String serializedStr = preferences.getString(key, "");
            ByteArrayInputStream bis = decodeStream(serializedStr);

            if (bis != null) {
                ObjectInputStream ois = new ObjectInputStream(bis);
                statistics = (LevelStats)
                        ois.readObject();
                // Ratios are recomputed after loading rather than trusted from the stored data.
                statistics.updateRatios();
            }
        } catch (Exception e) {
        }
        return statistics;
    }


    public void saveGame(SharedPreferences mPreferences, Game model) {

        if (mPreferences == null || model == null) return;
        SharedPreferences.Editor editor = mPreferences
                .edit();
        try {

            boolean saved = true;
            // Only a round that has started and is not over is written; in every other case the
            // gameSaved flag is stored as false and the old game text stays in place.
            if (!model.isRoundStarted() || model.isOver()) {
                saved = false;
            }

            if (saved) {
                String serializedStr = serialize(model);
                editor.putString("modelStorage_pk" + mode, serializedStr);
            }

            editor.putBoolean("gameSaved_pk" + mode, saved);
        } catch (Exception e) {
            editor = null;
            String msg = "Storage save exp :" + e;
        }


        // Dropping the editor on failure means neither the game nor the flag is changed; apply
        // writes in the background.
        if (editor != null) editor.apply();
    }

    public void saveStatistics(SharedPreferences mPreferences, LevelStats model) {
        if (mPreferences == null || model == null) return;
        model.updateRatios();
        SharedPreferences.Editor editor = mPreferences.edit();
        try {
            String serializedStr = serialize(model);
            editor.putString("statisticsStorage_pk" + mode, serializedStr);
        } catch (Exception e) {
            editor = null;
            String msg = "Storage saveStatistics exp :" + e;
        }
        // commit writes at once, unlike apply in saveGame.
        if (editor != null) editor.commit();

    }



}
