/*
 * Saves a DropNumberGame to SharedPreferences by Java-serialising it and storing the bytes as
 * bracketed decimal text under "modelDn", with "gameSavedDn" marking whether that text is valid.
 * loadGame reverses these steps only when the flag is set, and any failure makes it return null,
 * the same result as having no save.
 */
package game.drop;

import android.content.SharedPreferences;

import dalmelix.karavan.sudoku.dropnumber.DropNumberGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class GameStorage {

    private final String separator = ",";

    /**
     * Arrays.toString produces text such as "[12, -3, 7]"; despite the variable name, this is not
     * JSON.
     */
    private String serialize(Object data) throws IOException {

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);

        o.writeObject(data);
        o.flush();

        String json = Arrays.toString(b.toByteArray());

        return json;
    }

    // Parses the "[1, 2, 3]" form written by serialize back into bytes
    private ByteArrayInputStream parseBytes(String s) {

        // Both null and empty text return null, and loadGame then returns no game.
        if ((s == null) || (s.length() == 0)) {
            return null;
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream();

        // Removing the brackets and adding a trailing separator means the last number also ends in
        // a comma. Example: "[1, -2]" becomes "1, -2,", which is parsed as 1 and -2. write keeps
        // the low 8 bits, so -2 is stored as the byte that reads back as -2.
        String all = s.substring(1, s.length() - 1) + separator;

        boolean hasNext = true;

        int position = 0;
        int index;
        int part;

        while (hasNext) {

            index = all.indexOf(separator, position);

            if (index == -1) {
                hasNext = false;
            } else {
                part = Integer.parseInt(all.substring(position, index).trim());
                b.write(part);
                position = index + 1;
            }
        }

        return new ByteArrayInputStream(b.toByteArray());
    }

    public DropNumberGame loadGame(SharedPreferences preferences) {

        if (preferences == null) {
            return null;
        }

        try {

            DropNumberGame game = null;

            if (preferences.getBoolean("gameSavedDn", false)) {
                String json = preferences.getString("modelDn", "");

                ByteArrayInputStream b = parseBytes(json);

                if (b != null){
                    ObjectInputStream o = new ObjectInputStream(b);

                    game = (DropNumberGame) o.readObject();
                }
            }

            return game;
        }
        catch (Exception ex){
            // Parse, deserialisation and cast failures all end here.
            return null;
        }
    }

    public void saveGame(SharedPreferences preferences, DropNumberGame game) {

        if (preferences == null || game == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        try {
            // For a merged game, no text is written and the flag is set false, so the next load
            // returns null even though older text may remain.
            boolean merged = game.isMerged();
            boolean saved = !merged;

            if (!merged) {
                editor.putString("modelDn", serialize(game));
            }

            editor.putBoolean("gameSavedDn", saved);
        }
        catch (Exception ex){

            String message = "Storage save exp :" + ex;
            // Dropping the editor skips apply, so nothing is written and the previous save stays
            // as it was.
            editor = null;
        }

        if (editor != null) {
            editor.apply();
        }
    }
}
