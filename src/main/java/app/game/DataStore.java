package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import app.settings.Settings;
import app.stats.PlayerStats;

/**
 * Keeps the Settings and the PlayerStats (with the boxes on the field) in the preferences
 * "allin2048GS", under the keys that DropBlock3D chooses for the figure style and board mode.
 */
public class DataStore {
    public static String soundKey = "sound2048";
    public static String vibroKey = "vibro2048";
    public static String modelKey = "allin2048model";
    private static DataStore instance;
    private Preferences prefs;

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /** Opens the preferences. */
    public void load() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("allin2048GS");
        }
    }

    /** Reads the settings and the player; a player that can't be read leaves the current one. */
    public void init() {
        load();
        Settings settings = Settings.getInstance();
        settings.setSoundOn(prefs.getBoolean(soundKey, true));
        settings.setVibroOn(prefs.getBoolean(vibroKey, true));
        String model = prefs.getString(modelKey, "");
        if (model.isEmpty()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(model)))) {
            PlayerStats.setInstance((PlayerStats) in.readObject());
        } catch (Exception e) {
            Gdx.app.error("DataStore", "model not read", e);
        }
    }

    /** Writes the settings and the player, and flushes. */
    public void save() {
        load();
        Settings settings = Settings.getInstance();
        prefs.putBoolean(soundKey, settings.isSoundOn());
        prefs.putBoolean(vibroKey, settings.isVibroOn());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(PlayerStats.getInstance());
            }
            prefs.putString(modelKey, Base64.getEncoder().encodeToString(bytes.toByteArray()));
        } catch (Exception e) {
            Gdx.app.error("DataStore", "model not saved", e);
        }
        flush();
    }

    public void flush() {
        if (prefs != null) {
            prefs.flush();
        }
    }

    public void release() {
        prefs = null;
    }
}
