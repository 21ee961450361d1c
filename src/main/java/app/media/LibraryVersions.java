package app.media;

import java.util.HashSet;

/**
 * Keeps track of the names of registered libraries.
 */
public abstract class LibraryVersions {

  private static final HashSet libraries = new HashSet();
  /**
   * Starts with a fixed base entry. Names are appended with ", " in registration order.
   */
  private static String versionString = "goog.exo.core";

  /** Registers library in app. */
  public static synchronized void registerLibrary(String library) {
    // add returns false for a known name, so each name is appended once.
    if (libraries.add(library)) {
      versionString += ", " + library;
    }
  }

  /**
   * Returns comma separated list of available libraries.
   *
   * @return List of libraries.
   */
  public static synchronized String getVersionString() {
    return versionString;
  }
}
