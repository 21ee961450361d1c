/*
 * Holds the raw bytes of one archive entry and offers them in two forms: getConfig GZIP-compresses
 * them again on every call into a report file entry named by entryName, while getStream returns
 * the uncompressed bytes. Both give null when the data is null or empty. getFileName returns the
 * separate fileName.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import app.report.Report;

class CompressedPayload implements ArchiveEntry {

	private final String entryName;

	private final byte[] data;

	private final String fileName;

	CompressedPayload(String entryName, String fileName, byte[] data) {
		this.entryName = entryName;
		this.fileName = fileName;
		this.data = data;
	}

	// GZIP-compresses the data; null when there is no data or compression fails.
	private byte[] compress() {
		if (hasNoData()) {
			return null;
		}

		try (var baos = new ByteArrayOutputStream()) {
			try (var zos = new GZIPOutputStream(baos)) {
				zos.write(data);
				// finish writes the GZIP trailer before the buffer is read, so the bytes returned
				// are a complete stream.
				zos.finish();
				return baos.toByteArray();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private boolean hasNoData() {
		return data == null || data.length == 0;
	}

	@Override
	public Report.Payload.FileEntry getConfig() {
		final var compressed = compress();
		// Null covers both no data and a failed compression, so callers must check for it.
		return compressed == null ? null
			: Report.Payload.FileEntry.builder()
			.setContents(compressed)
			.setFilename(entryName)
			.build();
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public InputStream getStream() {
		return hasNoData() ? null : new ByteArrayInputStream(data);
	}
}
