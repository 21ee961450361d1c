/*
 * Draws an outer and an inner rectangle around the board's cell. They grow over ten frames while
 * the inner one fades in, and then hold at full size. Each draw call is one frame, so the caller
 * must keep redrawing. On the sixteenth call the effect marks itself finished.
 */
package app.sudoku.gui;

import android.graphics.Canvas;

public class PulseEffect extends OverlayEffect {

  private final int maxSteps = 10;
  private final int stepDelay = 15;
  private int pulseStep;

  @Override
  protected void draw(Canvas canvas) {

    if (board == null || outerPaint == null || innerPaint == null) {
      return;
    }

    pulseStep++;
    // Clamping at maxSteps holds the size once it is fully grown. For example, on call 4 with a
    // 100 px cell, expand is 20 * 4 / 10 = 8 px.
    int step = Math.min(pulseStep, 10);

    float maxScale = 0.2f;
    float expand = (cellWidth * maxScale) * step / maxSteps;

    float strokeWidth = expand * 0.5f;

    outerPaint.setStrokeWidth(strokeWidth);
    innerPaint.setStrokeWidth(strokeWidth);

    // Alpha rises from 18 on the first frame to 180 at step 10.
    int alpha = 180 * step / maxSteps;
    innerPaint.setAlpha(alpha);

    int cellX = board.getColumn();
    int cellY = board.getRow();

    float baseLeft = offsetX + cellX * cellWidth;
    float baseTop = offsetY + cellY * cellHeight;
    float baseInset = cellWidth * maxScale;

    // At step 10 with a 100 px cell, baseInset is 20 and expand is 20. That makes the inner square
    // 100 and the outer square 120, so the outer one extends 10 px past each cell edge.
    float innerWidth = cellWidth - baseInset + expand;
    float innerHeight = cellHeight - baseInset + expand;

    float outerWidth = innerWidth + expand;
    float outerHeight = innerHeight + expand;

    float outerOffsetX = (cellWidth - outerWidth) * 0.5f;
    float outerOffsetY = (cellHeight - outerHeight) * 0.5f;

    float innerOffsetX = (cellWidth - innerWidth) * 0.5f;
    float innerOffsetY = (cellHeight - innerHeight) * 0.5f;

    // Only the top-left corners are rounded to whole pixels. The widths and heights added to them
    // stay fractional.
    int outerLeft = Math.round(baseLeft + outerOffsetX);
    int outerTop = Math.round(baseTop + outerOffsetY);

    int innerLeft = Math.round(baseLeft + innerOffsetX);
    int innerTop = Math.round(baseTop + innerOffsetY);

    canvas.drawRect(outerLeft, outerTop, outerLeft + outerWidth, outerTop + outerHeight, outerPaint);
    canvas.drawRect(innerLeft, innerTop, innerLeft + innerWidth, innerTop + innerHeight, innerPaint);

    // pulseStep only ever increases. It finishes five frames after full size, and a reused
    // instance starts at full size.
    if (pulseStep > 15) {
      setFinished(true);
    }
  }

}
