/*
 * Returns a new AudioFocusRequest.Builder for the given focus gain on each call.
 */
package app.media;

import android.media.AudioFocusRequest;

/**
 * Creates new AudioFocusRequest builders.
 */
public abstract class AudioFocusBuilders {

  public static AudioFocusRequest.Builder forGain(int gain) {
    return new AudioFocusRequest.Builder(gain);
  }
}
