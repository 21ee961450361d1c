package app.report;

/** Stand-in for the crash report's payload types: a file entry of a report. */
public final class Report {

	private Report() {
	}

	public static final class Payload {

		private Payload() {
		}

		/** A named file with its contents. */
		public static final class FileEntry {

			private final String filename;
			private final byte[] contents;

			private FileEntry(String filename, byte[] contents) {
				this.filename = filename;
				this.contents = contents;
			}

			public static Builder builder() {
				return new Builder();
			}

			public static final class Builder {
				private String filename;
				private byte[] contents;

				public Builder setContents(byte[] contents) {
					this.contents = contents;
					return this;
				}

				public Builder setFilename(String filename) {
					this.filename = filename;
					return this;
				}

				public FileEntry build() {
					return new FileEntry(filename, contents);
				}
			}
		}
	}
}
