/*
 * Provides static, empty versions of the Player.Listener callbacks. Each takes the listener as its
 * first argument and then that callback's own parameters. No method reads the listener or the
 * event values, and the class keeps no state, so a call never changes anything and the calls have
 * no required order. Overloads share a name where the callback takes different argument lists.
 */
package app.media;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Default handlers for the {@link Player.Listener} events.
 * All methods are implemented as no-ops.
 */
public abstract class PlayerEventHandlers {

  public static void onAudioAttributesChanged(Player.Listener playerListener, AudioAttributes audioAttributes) {}

  /**
   * Takes the player and the bundled Player.Events; it does not pass them on to any of the
   * single-event methods below.
   */
  public static void onEvents(Player.Listener playerListener, Player player, Player.Events playerEvents) {}

  /**
   * onLoadingChanged takes the same boolean; both bodies are empty, so a caller gets the same
   * effect from either.
   */
  public static void onIsLoadingChanged(Player.Listener playerListener, boolean bl) {}

  public static void onAvailableCommandsChanged(Player.Listener playerListener, Player.Commands commands) {}

  public static void onPlaybackStateChanged(Player.Listener playerListener, int n) {}

  /**
   * onPlayerStateChanged has the same (bl, n) parameter shape; neither reads its values.
   */
  public static void onPlayWhenReadyChanged(Player.Listener playerListener, boolean bl, int n) {}

  public static void onPlayerStateChanged(Player.Listener playerListener, boolean bl, int n) {}

  public static void onPlaybackSuppressionReasonChanged(Player.Listener playerListener, int n) {}

  public static void onIsPlayingChanged(Player.Listener playerListener, boolean bl) {}

  public static void onRepeatModeChanged(Player.Listener playerListener, int n) {}

  public static void onShuffleModeEnabledChanged(Player.Listener playerListener, boolean bl) {}

  public static void onPlayerError(Player.Listener playerListener, PlaybackException PlaybackException) {}

  public static void onPlayerErrorChanged(Player.Listener playerListener, PlaybackException PlaybackException) {}

  /**
   * Overloaded with the n-only onPositionDiscontinuity further down; Java picks one by argument
   * count, and both are empty.
   */
  public static void onPositionDiscontinuity(Player.Listener playerListener, Player.PositionInfo oldposition, Player.PositionInfo newPosition, int n) {}

  public static void onPlaybackParametersChanged(Player.Listener playerListener, PlaybackParameters playbackParameters) {}

  public static void onSeekBackIncrementChanged(Player.Listener playerListener, long l) {}

  public static void onSeekForwardIncrementChanged(Player.Listener playerListener, long l) {}

  public static void onMaxSeekToPreviousPositionChanged(Player.Listener playerListener, long l) {}

  public static void onPositionDiscontinuity(Player.Listener playerListener, int n) {}

  public static void onTimelineChanged(Player.Listener playerListener, Timeline Timeline, int n) {}

  public static void onMediaItemTransition(Player.Listener playerListener, MediaItem MediaItem, int n) {}

  public static void onTracksChanged(Player.Listener playerListener, Tracks Tracks) {}

  public static void onTrackSelectionParametersChanged(Player.Listener playerListener, TrackSelectionParameters parameters) {}

  public static void onMediaMetadataChanged(Player.Listener playerListener, MediaMetadata mediaMetadata) {}

  public static void onPlaylistMetadataChanged(Player.Listener playerListener, MediaMetadata mediaMetadata) {}

  public static void onLoadingChanged(Player.Listener playerListener, boolean bl) {}

  /**
   * Overloaded with the CueGroup version; a bare null second argument matches both reference
   * types, so the call does not compile without a cast.
   */
  public static void onCues(Player.Listener playerListener, List cueList) {}

  public static void onCues(Player.Listener playerListener, CueGroup CueGroup) {}

  public static void onMetadata(Player.Listener playerListener, Metadata Metadata) {}

  public static void onDeviceVolumeChanged(Player.Listener playerListener, int n, boolean bl) {}

  public static void onDeviceInfoChanged(Player.Listener playerListener, DeviceInfo deviceInfo) {}

  /**
   * Takes nothing but the listener; onRenderedFirstFrame has the same shape.
   */
  public static void onSeekProcessed(Player.Listener playerListener) {}

  public static void onVolumeChanged(Player.Listener playerListener, float f) {}

  public static void onSkipSilenceEnabledChanged(Player.Listener playerListener, boolean bl) {}

  public static void onVideoSizeChanged(Player.Listener playerListener, VideoSize videoSize) {}

  /**
   * Receives two ints, n and n2, and ignores both like every other method here.
   */
  public static void onSurfaceSizeChanged(Player.Listener playerListener, int n, int n2) {}

  public static void onRenderedFirstFrame(Player.Listener playerListener) {}

  public static void onAudioSessionIdChanged(Player.Listener playerListener, int n) {}
}
