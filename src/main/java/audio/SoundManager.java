/*
 * Loads four Android sound effects into a SoundPool and plays them on request. load() creates the
 * pool once, and calls made before load() or after release() play nothing. After release(),
 * calling load() again builds a new pool.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import dalmelix.karavan.sudoku.R;

public class SoundManager {
  private SoundPool soundPool;
  private int clearSoundId;
  private int notesPutSoundId;
  private int numberPutSoundId;
  private int undoNotesSoundId;

  /**
   * Plays at full volume on both channels, priority 10, no loop, normal rate.
   */
  private void playSound(int soundId) {
    if (this.soundPool == null) {
      return;
    }

    this.soundPool.play(soundId, 1F, 1F, 10, 0, 1F);
  }

  public void load(Context context) {
    if (this.soundPool != null) {
      return;
    }

    // Up to 3 sounds can play at once, on the music stream. SoundPool loads in the background, so
    // a sound played right after load() may not be heard yet.
    this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
    this.clearSoundId = this.soundPool.load(context, R.raw.clear_sound, 1);
    this.notesPutSoundId = this.soundPool.load(context, R.raw.notes_put_sound, 1);
    this.numberPutSoundId = this.soundPool.load(context, R.raw.number_put_sound, 1);
    this.undoNotesSoundId = this.soundPool.load(context, R.raw.undo_notes_click_button, 1);
  }

  public void playClearSound() {
    playSound(clearSoundId);
  }

  public void playNotesPutSound() {
    playSound(notesPutSoundId);
  }

  public void playNumberPutSound() {
    playSound(numberPutSoundId);
  }

  public void playUndoNotesSound() {
    playSound(undoNotesSoundId);
  }

  public void release() {
    if (this.soundPool == null) {
      return;
    }
    this.soundPool.release();
    this.soundPool = null;
  }
}
