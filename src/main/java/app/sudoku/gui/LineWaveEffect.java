/*
 * Animates two bands, each one row tall, that sweep down or up across the board. Each draw call is
 * one frame: it paints the band at step and the band below it, moves step on by one, and asks the
 * view to redraw after delay milliseconds. setForward, called before the first frame, picks the
 * direction. After the last frame the effect removes itself from the board view and resets, so it
 * can run again.
 */
package app.sudoku.gui;

import android.graphics.Canvas;

public class LineWaveEffect extends WaveEffect {

  private boolean started = false;
  private boolean forward = true;
  private final int duration = 100;
  private int delay = 100;
  private int step;

  @Override
  void draw(Canvas canvas) {
    if (boardView == null) {
      return;
    }
    if (forward) {
      if (!started) {
        started = true;
        // Starting at -3 places the first bands above top. Forward runs draw steps -3 to 12, which
        // is 16 frames, and backward runs 12 down to -2, which is 15 frames.
        step = -3;
      }
      canvas.drawRect(left, top + cellHeight * step, right, top + cellHeight * (step + 1), oddPaint);
      canvas.drawRect(left, top + cellHeight * step + cellHeight, right, top + cellHeight * (step + 1) + cellHeight, evenPaint);
      step++;
      boardView.postInvalidateDelayed(delay);
      if (step > 12) {
        finish();
      }
    } else {
      if (!started) {
        started = true;
        step = 12;
      }
      canvas.drawRect(left, top + cellHeight * step, right, top + cellHeight * (step + 1), evenPaint);
      canvas.drawRect(left, top + cellHeight * step + cellHeight, right, top + cellHeight * (step + 1) + cellHeight, oddPaint);
      step--;
      boardView.postInvalidateDelayed(delay);
      if (step < -2) {
        finish();
      }
    }
  }

  private void finish() {
    // This must run before setBoardView(null), because it calls through boardView.
    boardView.setStartEffect(null);
    setBoardView(null);
    started = false;
  }

  @Override
  public boolean isFinished(int s, int w) {
    // Forward, this is true once step has moved past row s. Backward, it is true once step + 1 has
    // dropped below s.
    return forward ? step > s : step+1 < s;
  }

  public void setForward(boolean forward) {
    this.forward = forward;
  }

}
