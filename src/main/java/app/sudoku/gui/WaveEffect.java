/*
 * Base for full-width line animations drawn across the board. The caller sets the board bounds,
 * the row height, two alternating paints and the owning view, then calls draw once per frame.
 * create maps a WaveDirection to a LineWaveEffect that runs either top to bottom or bottom to top.
 * running is a flag the caller sets and reads. isFinished(s, w) lets the caller ask whether the
 * wave has passed a given position.
 */
package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class WaveEffect {

  private boolean running;

  public enum WaveDirection {
    HorizontalLineTopBottomWave,
    HorizontalLineBottomTopWave;
  }

  protected float lineOffset;
  protected SudokuBoardView boardView;

  protected int bottom;
  protected int right;
  protected int top;
  protected int left;

  /**
   * cellHeight is the row height. LineWaveEffect multiplies it by its step to place each band
   * below top.
   */
  protected float cellHeight;
  protected Paint oddPaint;
  protected Paint evenPaint;

  public static WaveEffect create(WaveDirection direction) {
    switch (direction) {
      case HorizontalLineTopBottomWave: {
        LineWaveEffect waveEffect = new LineWaveEffect();
        waveEffect.setForward(true);
        return waveEffect;
      }
      case HorizontalLineBottomTopWave: {
        LineWaveEffect waveEffect = new LineWaveEffect();
        waveEffect.setForward(false);
        return waveEffect;
      } default: {
        // The default returns a forward LineWaveEffect, because forward starts true. A null
        // direction throws NullPointerException at the switch before this point.
        return new LineWaveEffect();
      }
    }
  }

  public boolean isRunning() {
    return running;
  }

  public void setBoardView(SudokuBoardView boardView) {
    this.boardView = boardView;
  }

  public void setCellHeight(float cellHeight) {
    this.cellHeight = cellHeight;
  }

  public void setLineOffset(float lineOffset) {
    this.lineOffset = lineOffset;
  }

  public void setBottom(int bottom) {
    this.bottom = bottom;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public void setEvenPaint(Paint evenPaint) {
    this.evenPaint = evenPaint;
  }

  public void setOddPaint(Paint oddPaint) {
    this.oddPaint = oddPaint;
  }

  public void setRight(int right) {
    this.right = right;
  }

  abstract void draw(Canvas canvas);

  public abstract boolean isFinished(int s, int w);
}
