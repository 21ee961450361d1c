package app.archive;

import java.io.InputStream;

import m5.archive.entry.EntryConfig;

/**
 * A named input stream that writeEntries gzips into a file in the target directory.
 */
interface ArchiveEntry {
  String getFileName();

  /**
   * May return null; writeEntries then skips the entry.
   */
  InputStream getStream();

  EntryConfig getConfig();
}
