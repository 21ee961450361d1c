/*
 * Loads a place sound and eight figure sounds and plays them on request. Each play is skipped when
 * sound is off in Settings or when the clip is not loaded. Several public methods are aliases for
 * the first two clips, and the random player avoids repeating the previous clip. load must run
 * before any play call produces sound; dispose frees and nulls every clip, so a later load reloads
 * them.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

import app.settings.Settings;

public class SoundPlayer {
    private static SoundPlayer instance;
    private Sound placeSound;
    /**
     * Starts at 0, so the first random play can never pick clip 0.
     */
    private int lastIndex = 0;
    private final Random random = new Random();
    /**
     * load checks only slot 0 to decide whether to fill all eight slots.
     */
    private final Sound[] figureSounds = new Sound[8];

    private SoundPlayer() {
    }

    private void disposeQuietly(Disposable resource) {
        if (resource != null) {
            resource.dispose();
        }
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private boolean isSoundEnabled() {
        return Settings.getInstance().isSoundOn();
    }

    public void dispose() {
        for (int index = 0; index < figureSounds.length; index++) {
            disposeQuietly(figureSounds[index]);
            figureSounds[index] = null;
        }
        disposeQuietly(placeSound);
        placeSound = null;
    }

    public void load() {
        if (placeSound == null) {
            placeSound = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/put_figures.wav"));
        }
        if (figureSounds[0] == null) {
            figureSounds[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures1.wav"));
            figureSounds[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures2.wav"));
            figureSounds[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures3.wav"));
            figureSounds[3] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures4.wav"));
            figureSounds[4] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures5.wav"));
            figureSounds[5] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures6.wav"));
            figureSounds[6] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures7.wav"));
            figureSounds[7] = Gdx.audio.newSound(Gdx.files.internal("sounds/wooden/new_figures8.wav"));
        }
    }

    public void playFirstClick() {
        if (!isSoundEnabled()) {
            return;
        }
        Sound sound = figureSounds[0];
        if (sound != null) {
            sound.play();
        }
    }

    public void playSecondClick() {
        if (!isSoundEnabled()) {
            return;
        }
        Sound sound = figureSounds[1];
        if (sound != null) {
            sound.play();
        }
    }

    /**
     * These aliases route several game actions to the same two clips, so replacing a clip changes
     * every action that uses it.
     */
    public void playPlaceSound() {
        playFirstClick();
    }

    public void playSlideSound() {
        playSecondClick();
    }

    public void playRandomFigureSound() {
        if (!isSoundEnabled()) {
            return;
        }
        int index = random.nextInt(figureSounds.length);
        // avoid playing the same sound twice in a row
        if (lastIndex == index) {
            // A repeated draw moves to the next clip and wraps around: with last 7 and a draw of
            // 7, clip 0 plays.
            index = lastIndex + 1;
            if (index >= figureSounds.length) {
                index = 0;
            }
        }
        lastIndex = index;
        Sound sound = figureSounds[index];
        if (sound != null) {
            sound.play();
        }
    }

    public void playTapSound() {
        playFirstClick();
    }

    public void playDropSound() {
        playSecondClick();
    }

    public void playFigureSound4() {
        if (!isSoundEnabled()) {
            return;
        }
        Sound sound = figureSounds[4];
        if (sound != null) {
            sound.play();
        }
    }

    public void playPlaceSoundEffect() {
        if (!isSoundEnabled()) {
            return;
        }
        Sound sound = placeSound;
        if (sound != null) {
            sound.play();
        }
    }
}
