/*
 * Gzip-compresses each entry's stream into its own file under a target directory. writeEntries
 * walks the list and hands each open stream to compressStream, which does the copy. An IOException
 * on one entry skips that entry only, and both the input stream and the compressor are closed
 * quietly in finally blocks.
 */
package app.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class ArchiveWriter {
  private static void compressStream(InputStream input, File output) throws IOException {
    // A null input writes nothing, so no output file is created.
    if (input == null) return;
    byte[] buffer = new byte[8192];
    GZIPOutputStream compressor = null;
    try {
      compressor = new GZIPOutputStream(new FileOutputStream(output));
      int count = 0;
      // Copies in 8192-byte chunks until read returns 0 or -1.
      while ((count = input.read(buffer)) > 0) {
        compressor.write(buffer, 0, count);
      }
      // finish writes the gzip trailer before the stream is closed, so the file is a complete gzip
      // stream.
      compressor.finish();
    } finally {
      ImageClickListener.closeQuietly(compressor);
    }
  }

  static void writeEntries(File targetDir, List entries) {
    for (ArchiveEntry entry : (List<ArchiveEntry>)entries) {
      InputStream input = null;
      try {
        input = entry.getStream();
        if (input == null) continue;
        // The entry name is resolved relative to targetDir; FileOutputStream overwrites any
        // existing file of that name.
        File target = new File(targetDir, entry.getFileName());
        compressStream(input, target);
      } catch (IOException e) {
        // a failed entry is skipped, the rest are still written
      } finally {
        ImageClickListener.closeQuietly(input);
      }
    }
  }
}
