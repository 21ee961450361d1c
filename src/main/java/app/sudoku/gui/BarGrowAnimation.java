/*
 * Draws a one-cell-tall highlight that grows left and right from the selected board cell by one
 * cell per draw call, then slides both bars outward until the effect marks itself finished.
 * Geometry comes from the inherited board, cell size, offset and paint fields. All progress lives
 * in the five counters, so each call advances the animation by one frame.
 */
package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGrowAnimation extends OverlayEffect {

    private int leftShift = 0;
    private int rightShift = 0;
    private int completedSteps = 0;
    private int leftBarCount = 1;
    private int rightBarCount = 1;

    @Override
    protected void draw(Canvas canvas) {
        if (board == null || outerPaint == null || innerPaint == null)
            return;

        int boardCol = board.getColumn();
        int boardRow = board.getRow();


        float top = boardRow * cellHeight + offsetY;
        float bottom = top + cellHeight;
        // The left bar's length cap is the number of cells left of the selected column, but at
        // least 2; for example, column 3 gives 3 and column 0 gives 2.
        int maxIndex = Math.max(2, boardCol);
        int lastIndex = leftBarCount - 1;
        float left = boardCol * cellWidth + offsetX - leftShift * cellWidth;
        float right = left + cellWidth;

        boolean leftDone = false;
        for (int i = 0; i < leftBarCount; ++i) {
            Paint paint = outerPaint;
            // While the bar is growing, only the tip cell uses the inner paint. At full length
            // both ends do, so a full bar of 3 cells is inner, outer, inner.
            if (leftBarCount == maxIndex)
                paint = i == 0 || i == lastIndex ? innerPaint : outerPaint;
            else if (i == lastIndex)
                paint = innerPaint;
            canvas.drawRect(left - i * cellWidth, top, right - i * cellWidth, bottom, paint);
        }
        // The length grows after drawing, so the bar is reported done on the frame it is first
        // drawn at its cap; starting from count 1 with a cap of 3, that is the third call.
        if (leftBarCount == maxIndex)
            leftDone = true;
        else if (leftBarCount < maxIndex)
            ++leftBarCount;

        // The right cap counts cells up to index 8, with a minimum of 2. Column 3 gives 5, so the
        // right side lags the left and sliding waits for it.
        maxIndex = Math.max(2, 8 - boardCol);
        lastIndex = rightBarCount - 1;
        left = boardCol * cellWidth + offsetX + rightShift * cellWidth;
        right = left + cellWidth;
        boolean rightDone = false;
        for (int i = 0; i < rightBarCount; ++i) {
            Paint paint = outerPaint;
            if (rightBarCount == maxIndex)
                paint = i == 0 || i == lastIndex ? innerPaint : outerPaint;
            else if (i == lastIndex)
                paint = innerPaint;
            canvas.drawRect(left + i * cellWidth, top, right + i * cellWidth, bottom, paint);
        }
        if (rightBarCount == maxIndex)
            rightDone = true;
        else if (rightBarCount < maxIndex)
            ++rightBarCount;


        // Once both bars reached full length they slide outwards each frame.
        if (leftDone && rightDone) {
            ++leftShift;
            ++rightShift;
            ++completedSteps;
        }

        // Sliding lasts 13 frames once both bars are full.
        if (completedSteps > 12) {
            setFinished(true);
        }

    }
}
