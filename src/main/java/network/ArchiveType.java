/*
 * File kinds, each holding its filename extension, which toString() returns.
 */
package network;

public enum ArchiveType {
  JSON(".json"),
  ZIP(".zip");

  public final String extension;

  private ArchiveType(String extension) {
    this.extension = extension;
  }

  /**
   * For example, ZIP gives ".temp.zip".
   */
  public String getTempName() {
    return ".temp" + this.extension;
  }

  public String toString() {
    return this.extension;
  }
}
