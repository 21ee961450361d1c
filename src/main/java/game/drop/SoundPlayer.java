/*
 * Plays one of four merge sounds at random through a SoundPool, never picking the same one twice
 * in a row. load must run before the first play because it creates the ids and the Random. After
 * release, play is silently skipped until load builds a new pool.
 */
package game.drop;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import dalmelix.karavan.sudoku.R;

import java.util.Random;

public class SoundPlayer {

    private int[] soundIds;
    private SoundPool soundPool;

    private Random random;

    /**
     * -1 means nothing has been played yet, so the first pick is never altered.
     */
    private int lastIndex = -1;

    private void play(int soundId) {

        if (soundPool == null) {
            return;
        }

        // Full volume on both channels, priority 10, no loop and normal rate.
        soundPool.play(soundId, 1, 1, 10, 0, 1f);
    }

    public void load(Context context) {

        // A second call does nothing while a pool exists.
        if (soundPool != null) {
            return;
        }

        // Up to three sounds can play at once.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);

        int count = 4;

        soundIds = new int[count];

        soundIds[0] = soundPool.load(context, R.raw.number_merge1, 1);
        soundIds[1] = soundPool.load(context, R.raw.number_merge2, 1);
        soundIds[2] = soundPool.load(context, R.raw.number_merge3, 1);
        soundIds[3] = soundPool.load(context, R.raw.number_merge4, 1);

        random = new Random();
    }

    public void play(){
        playRandom();
    }

    public void playRandom() {

        int index = random.nextInt(soundIds.length);

        // Avoid playing the same sound twice in a row
        if (index == lastIndex){
            // Example: a repeated index of 3 becomes 4, which the bounds check below wraps to 0.
            ++index;
        }

        if (index < 0){
            index = soundIds.length - 1;
        }

        if (index >= soundIds.length){
            index = 0;
        }

        lastIndex = index;
        play(soundIds[index]);
    }

    public void release(){

        if (soundPool == null){
            return;
        }

        soundPool.release();
        soundPool = null;
    }
}
