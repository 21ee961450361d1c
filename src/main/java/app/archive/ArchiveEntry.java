/*
 * Describes one archive item by its file name, its content stream and its config entry.
 */
package app.archive;

import java.io.InputStream;

import app.report.Report;

interface ArchiveEntry {
  String getFileName();

  InputStream getStream();

  Report.Payload.FileEntry getConfig();
}
