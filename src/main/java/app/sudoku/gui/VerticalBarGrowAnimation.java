package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class VerticalBarGrowAnimation extends OverlayEffect {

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


        float left = boardCol * cellWidth + offsetX;
        float right = left + cellWidth;

        // The upward cap is the number of rows above the selected one, at least 2; row 6 gives 6
        // and row 0 gives 2.
        int maxIndex = Math.max(2, boardRow);
        int lastIndex = leftBarCount - 1;
        // leftShift moves the whole upper half up by one cell height per sliding frame, and index
        // i stacks cells further upward.
        float top = boardRow * cellHeight + offsetY - leftShift * cellHeight;
        float bottom = top + cellHeight;

        boolean topDone = false;
        for (int i = 0; i < leftBarCount; ++i) {
            Paint paint = outerPaint;
            // While growing, only the tip cell uses the inner paint; at full length both ends do,
            // for example inner, outer, inner for three cells.
            if (leftBarCount == maxIndex)
                paint = i == 0 || i == lastIndex ? innerPaint : outerPaint;
            else if (i == lastIndex)
                paint = innerPaint;
            canvas.drawRect(left, top - i * cellHeight, right, bottom - i * cellHeight, paint);
        }
        // Counts grow after drawing, so a half is reported done on the frame it is first drawn at
        // full length.
        if (leftBarCount == maxIndex)
            topDone = true;
        else if (leftBarCount < maxIndex)
            ++leftBarCount;

        // The downward cap counts rows up to index 8, at least 2. Row 6 gives 2, so the lower half
        // finishes first and waits for the upper one.
        maxIndex = Math.max(2, 8 - boardRow);
        lastIndex = rightBarCount - 1;
        // rightShift pushes the lower half down by one cell height per sliding frame.
        top = boardRow * cellHeight + offsetY + rightShift * cellHeight;
        bottom = top + cellHeight;
        boolean bottomDone = false;
        for (int i = 0; i < rightBarCount; ++i) {
            Paint paint = outerPaint;
            if (rightBarCount == maxIndex)
                paint = i == 0 || i == lastIndex ? innerPaint : outerPaint;
            else if (i == lastIndex)
                paint = innerPaint;
            canvas.drawRect(left, top + i * cellHeight, right, bottom + i * cellHeight, paint);
        }
        if (rightBarCount == maxIndex)
            bottomDone = true;
        else if (rightBarCount < maxIndex)
            ++rightBarCount;


        // Once both bars reached full length they slide outwards each frame.
        if (topDone && bottomDone) {
            ++leftShift;
            ++rightShift;
            ++completedSteps;
        }

        // The effect ends after 13 sliding frames.
        if (completedSteps > 12) {
            setFinished(true);
        }

    }
}
