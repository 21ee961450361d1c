/*
 * Loads three sound effects into one SoundPool on demand and plays them at full volume. load does
 * nothing while a pool exists; release frees the pool, after which plays are ignored until load
 * runs again.
 */
package app.board;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import dalmelix.karavan.sudoku.R;

public class SoundPlayer {
    private SoundPool soundPool;
    private int putSoundId;
    private int newSoundId;
    private int clearRowSoundId;
    private int playCount;

    private void playSound(int soundId) {
        if (soundPool == null) {
            return;
        }
        // Left and right volume 1, priority 10, no loop, normal rate.
        soundPool.play(soundId, 1.0f, 1.0f, 10, 0, 1.0f);
    }

    public void load(Context context) {
        if (soundPool != null) {
            return;
        }

        // Allows up to three sounds at once on the music stream.
        this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        this.putSoundId = soundPool.load(context, R.raw.put_figures, 1);
        this.newSoundId = soundPool.load(context, R.raw.new_figures, 1);
        this.clearRowSoundId = soundPool.load(context, R.raw.clearrow2, 1);
    }

    public void playMoveSound() {
        // Alternates the effect: the first call is odd and plays clearRowSoundId, the second plays
        // newSoundId, and so on.
        this.playCount++;
        if (this.playCount % 2 == 0) {
            playSound(this.newSoundId);
        } else {
            playSound(this.clearRowSoundId);
        }
    }

    public void playPutSound() {
        playSound(this.putSoundId);
    }

    public void release() {
        if (soundPool == null) {
            return;
        }
        soundPool.release();
        soundPool = null;
    }
}
