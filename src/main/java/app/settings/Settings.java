/*
 * Holds one lazily created pair of sound and vibration switches, which both start on.
 */
package app.settings;

/**
 * The cube game's sound and vibration switches; DataStore loads and saves them.
 */
public class Settings {
    private static Settings instance;
    /**
     * Both default to on, as DataStore also uses true when no stored value exists.
     */
    private boolean soundOn = true;
    private boolean vibroOn = true;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public boolean isVibroOn() {
        return vibroOn;
    }

    public void setVibroOn(boolean vibroOn) {
        this.vibroOn = vibroOn;
    }
}
