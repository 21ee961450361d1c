package app.archive;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the archive writer.
 */
abstract class ImageClickListener {

  /** Closes the stream, if any, and drops a failure to close it. */
  static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException e) {
      // nothing to do: the data was written or the entry is skipped
    }
  }
}
