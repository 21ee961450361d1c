package app.media;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;

/** Holds a reference to a {@link DrmSession} and the {@link Format} it is associated with. */
public final class DrmSessionHolder {

  public Format format;
  public DrmSession drmSession;

  /** Clears the holder, setting {@link #format} and {@link #drmSession} to null. */
  public void clear() {
    // Only drops the references; the session is not released here.
    format = null;
    drmSession = null;
  }
}
