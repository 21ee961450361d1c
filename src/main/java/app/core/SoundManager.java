/*
 * Lazily created singleton that loads effect sounds and a note-and-chord sequence through libGDX
 * audio, and plays them only while GameBoard reports sound on. loadSounds fills only slots that
 * are still null, so calling it again loads nothing twice. dispose releases every sound and nulls
 * its slot, so loadSounds can refill them. playNextNote and playPreviousNote move one shared
 * noteIndex through the melody, and playChord plays the chord at that same index.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import app.model.GameBoard;

import java.util.Random;

/**
 * Centralized sound control for gameplay effects and UI cues.
 */
public class SoundManager {

    private static SoundManager instance;

    public enum SoundTheme { Wooden }

    public static final SoundTheme theme = SoundTheme.Wooden;

    private Sound fanfare;
    private Sound putFigure;
    private Sound clearRow1;
    private Sound clearRow2;
    /**
     * Counter that makes playClearRow alternate between the two clear sounds.
     */
    private int clearToggle = 0;
    private int clearCount = 0;
    private final Random random = new Random();

    /**
     * Each name becomes the file "melody/<name>.mp3". The one row holds 28 names, the same count
     * as the chord row, so any note index is also a valid chord index.
     */
    private final String melodyNames[][] = {
        {"H_b", "F", "D", "A", "E", "C", "G", "F", "H_b", "F", "D", "A", "2H_b", "E", "F", "C",
                "2H_b", "A", "2H_b", "2G", "F", "2G", "F", "D", "E_b", "2C", "2F", "2A"
        }
    };
    /**
     * The outer length comes from melodyNames; the constructor sizes each inner array to match its
     * name row.
     */
    private final Sound melodySounds[][] = new Sound[melodyNames.length][];

    private final String chordNames[][] = {
        {"B_chord", "B_chord", "B7_chord", "B_chord", "C_chord", "C_chord", "C0_chord", "F0_chord",
                "B_chord", "B_chord", "B7_chord", "B_chord", "C7_chord", "C7_chord", "C7_chord", "2C_chord",
                "B_chord", "B_chord", "Gm_chord", "Gm_chord", "F_chord", "Em_chord", "D7_chord", "Em_chord",
                "Em_chord", "F7_chord", "F7_chord", "F2_chord"
        }
    };
    /**
     * Shaped like melodySounds, with one slot per name in chordNames.
     */
    private final Sound chordSounds[][] = new Sound[chordNames.length][];

    private int melodySet = 0;
    /**
     * Starts at -1 so the first playNextNote plays index 0. A playChord call before any note falls
     * back to index 0.
     */
    private int noteIndex = -1;

    /**
     * Slots 0 to 2 back playFigure1, playFigure2 and playFigure3.
     */
    private final Sound[] newFigureSounds = new Sound[3];

    private SoundManager() {
        for (int s = 0; s < melodySounds.length; s++) {
            melodySounds[s] = new Sound[melodyNames[s].length];
        }
        for (int c = 0; c < chordSounds.length; c++) {
            chordSounds[c] = new Sound[chordNames[c].length];
        }
    }

    private void disposeQuietly(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Skips missing rows and nulls each slot after disposing it.
     */
    private void disposeAll(Sound[][] bank) {
        for (int i = 0; i < bank.length; i++) {
            if (bank[i] == null) {
                continue;
            }
            for (int j = 0; j < bank[i].length; j++) {
                disposeQuietly(bank[i][j]);
                bank[i][j] = null;
            }
        }
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private int getMelody() {
        return melodySet;
    }

    private boolean isSoundOn() {
        return GameBoard.getInstance().isSoundOn();
    }

    /**
     * Clamps into the range of melody sets; with one set, every value becomes 0.
     */
    private void setMelody(int melody) {
        if (melody < 0) {
            melody = 0;
        } else if (melody >= melodySounds.length) {
            melody = melodySounds.length - 1;
        }
        melodySet = melody;
    }

    public void dispose() {
        for (int i = 0; i < newFigureSounds.length; i++) {
            disposeQuietly(newFigureSounds[i]);
            newFigureSounds[i] = null;
        }
        disposeAll(melodySounds);
        disposeAll(chordSounds);

        disposeQuietly(putFigure);
        putFigure = null;
        disposeQuietly(clearRow1);
        clearRow1 = null;
        disposeQuietly(clearRow2);
        clearRow2 = null;
        disposeQuietly(fanfare);
        fanfare = null;
    }

    /**
     * A null slot 0 is the cue to load all three new-figure sounds together.
     */
    public void loadSounds() {
        if (theme == SoundTheme.Wooden) {
            if (newFigureSounds[0] == null) {
                newFigureSounds[0] = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/new_figures1.wav"));
                newFigureSounds[1] = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/new_figures2.wav"));
                newFigureSounds[2] = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/new_figures3.wav"));
            }
            if (putFigure == null) {
                putFigure = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/put_figures.wav"));
            }
            if (clearRow1 == null) {
                clearRow1 = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/clearrow1.wav"));
            }
            if (clearRow2 == null) {
                clearRow2 = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/wooden/clearrow2.wav"));
            }

            if (fanfare == null) {
                fanfare = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/fanfare/fanfare.wav"));
            }
            // Always selects set 0 before filling that set's notes and chords.
            this.setMelody(0);

            int set = getMelody();
            Sound[] cur = melodySounds[set];
            String[] curNames = melodyNames[set];
            for (int i = 0; i < cur.length; i++) {
                if (cur[i] == null) {
                    cur[i] = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/melody/" + curNames[i] + ".mp3"));
                }
            }
            cur = chordSounds[set];
            curNames = chordNames[set];
            for (int i = 0; i < cur.length; i++) {
                if (cur[i] == null) {
                    cur[i] = Gdx.audio.newSound(Gdx.files.internal("link2248/sounds/chords/" + curNames[i] + ".mp3"));
                }
            }
        }
    }

    public void playChord() {
        if (!isSoundOn()) {
            return;
        }

        int set = getMelody();
        Sound[] cur = chordSounds[set];
        if (cur == null || cur.length <= 0) {
            return;
        }
        // An index outside the chord row falls back to chord 0.
        Sound snd = cur[noteIndex < 0 || noteIndex >= cur.length ? 0 : noteIndex];
        if (snd != null) {
            snd.play();
        }
    }

    public void playClearRow1() {
        if (!isSoundOn()) {
            return;
        }

        if (clearRow1 != null) {
            clearRow1.play();
        }
    }

    public void playClearRow2() {
        if (!isSoundOn()) {
            return;
        }

        if (clearRow2 != null) {
            clearRow2.play();
        }
    }

    /**
     * Does not check sound itself; the two methods it calls do. The first call raises the toggle
     * to 1 and plays clearRow2, and the second plays clearRow1. Resetting at Integer.MAX_VALUE
     * keeps the increment from overflowing.
     */
    public void playClearRow() {
        if (clearToggle == Integer.MAX_VALUE) {
            clearToggle = 0;
        }
        clearToggle++;
        if (clearToggle % 2 == 0) {
            playClearRow1();
        } else {
            playClearRow2();
        }
    }

    public void playFigure1() {
        if (!isSoundOn()) {
            return;
        }

        Sound snd = null;
        if (theme == SoundTheme.Wooden) {
            snd = newFigureSounds[0];
        }
        if (snd != null) {
            snd.play();
        }
    }

    public void playFigure2() {
        if (!isSoundOn()) {
            return;
        }

        Sound snd = null;
        if (theme == SoundTheme.Wooden) {
            snd = newFigureSounds[1];
        }
        if (snd != null) {
            snd.play();
        }
    }

    public void playPlaceSound() {
        if (!isSoundOn()) {
            return;
        }

        if (putFigure != null) {
            putFigure.play();
        }
    }

    public void playFanfare() {
        if (!isSoundOn()) {
            return;
        }

        if (fanfare != null) {
            fanfare.play();
        }
    }

    public void playNextNote() {
        if (!isSoundOn()) {
            return;
        }
        int set = getMelody();
        Sound[] cur = melodySounds[set];
        if (cur == null) {
            return;
        }
        // Wraps to the start: after the last index, 27, the next call plays index 0.
        noteIndex++;
        if (noteIndex < 0 || noteIndex >= cur.length) {
            noteIndex = 0;
        }
        Sound snd = cur[noteIndex];
        if (snd != null) {
            snd.play();
        }
    }

    public void playPreviousNote() {
        if (!isSoundOn()) {
            return;
        }
        int set = getMelody();
        Sound[] cur = melodySounds[set];
        if (cur == null || cur.length <= 0) {
            return;
        }
        // Does not wrap backwards: stepping back from 0 gives -1, which resets to 0, so the first
        // note replays. From 5 it moves to 4.
        noteIndex--;
        if (noteIndex < 0 || noteIndex >= cur.length) {
            noteIndex = 0;
        }
        Sound snd = cur[noteIndex];
        if (snd != null) {
            snd.play();
        }
    }

    public void playFirstFigure() {
        playFigure1();
    }

    public void playSecondFigure() {
        playFigure2();
    }

    /**
     * The sound setting is checked here and again inside playNextNote.
     */
    public void playNextNoteIfEnabled() {
        if (isSoundOn()) {
            playNextNote();
        }
    }

    public void playFigure3() {
        if (!isSoundOn()) {
            return;
        }

        Sound snd = null;
        if (theme == SoundTheme.Wooden) {
            snd = newFigureSounds[2];
        }
        if (snd != null) {
            snd.play();
        }
    }

    public void playNextNoteIfWooden() {
        if (theme == SoundTheme.Wooden) {
            playNextNoteIfEnabled();
        }
    }
}
