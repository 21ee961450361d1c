/*
 * Mutable holder for a Runnable, used as the callback slot in requestVideo.
 */
package app.ui;

public class RunnableHolder {
  private Runnable callback;

  public Runnable getCallback() {
    return callback;
  }

  public void setCallback(Runnable callback) {
    this.callback = callback;
  }
}
