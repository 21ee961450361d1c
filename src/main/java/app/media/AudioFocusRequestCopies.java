package app.media;

import android.media.AudioFocusRequest;

/**
 * Make a copy of an AudioFocusRequest related objects for modification.
 */
public abstract class AudioFocusRequestCopies {

  /**
   * The builder starts with every setting of the given request, which itself stays unchanged.
   */
  public static AudioFocusRequest.Builder fromRequest(AudioFocusRequest audioFocusRequest) {
    return new AudioFocusRequest.Builder(audioFocusRequest);
  }
}
