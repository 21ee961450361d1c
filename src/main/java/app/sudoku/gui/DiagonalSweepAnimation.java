package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DiagonalSweepAnimation extends OverlayEffect {

    /**
     * Index of the leading diagonal for the next frame; values of 16 and above all map to the last
     * diagonal.
     */
    private int phase;
    private int ticks;
    private final int stepLimit = 2;
    /**
     * Trail budget passed as remainingSteps. With 8, a call draws the leading diagonal plus up to
     * eight behind it; from phase 10 on, the budget drops by one per frame.
     */
    private int sweepIndex = 8;
    /**
     * Absolute screen rectangles indexed [row][col], filled once on the first draw.
     */
    private final RectF[][] cells = new RectF[9][9];
    /**
     * Guards the one-time rectangle setup in draw.
     */
    private boolean started = false;

    public DiagonalSweepAnimation() {
        this.phase = 0;
        this.ticks = 0;
    }

    // Each diagonal first draws the previous ones (with the trailing paint), then its own cells.
    private void drawDiagonal4(Canvas canvas, Paint paint, int remainingSteps, int step) {
        // A negative budget ends the recursion, and that is how the trail is cut off; with a
        // budget of 0, only this diagonal is drawn.
        if (remainingSteps < 0)
            return;

        // When draw calls this with step 0, this returns the outer paint for diagonal 3. Diagonal
        // 2 then gets the outer paint too, while diagonals 1 and 0 get the inner one.
        Paint nextPaint = pickPaint(step);
        drawDiagonal3(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Five cells with row plus column 4, walked from the top row downward and leftward.
        RectF rectF = cells[0][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal5(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Lower diagonals are painted before this one, so each frame is built from the oldest
        // diagonal toward the leading one.
        drawDiagonal4(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Six cells with row plus column 5.
        RectF rectF = cells[0][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal6(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // At phase 6 with a budget of 8, the recursion reaches all the way to diagonal 0, since
        // only six levels lie below.
        drawDiagonal5(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Seven cells on diagonal 6, from [0][6] to [6][0].
        RectF rectF = cells[0][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal7(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // At phase 7 the trail still covers every lower diagonal: diagonals 7, 6 and 5 use the
        // outer paint, and 4 down to 0 use the inner one.
        drawDiagonal6(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Eight cells on diagonal 7.
        RectF rectF = cells[0][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal8(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // At phase 8 the budget reaches 0 exactly at diagonal 0, so the full upper-left triangle,
        // including the corner, is drawn.
        drawDiagonal7(canvas, nextPaint, remainingSteps - 1, step + 1);

        // The main anti-diagonal, the only one with all nine cells.
        RectF rectF = cells[0][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal9(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // From here on the trail no longer reaches the corner. At phase 9 with a budget of 8, the
        // chain stops after diagonal 1, so cell [0][0] is left undrawn.
        drawDiagonal8(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Past the main anti-diagonal, each diagonal loses a cell at both ends; this one has eight
        // cells, from row 1 to column 1.
        RectF rectF = cells[1][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    // The two diagonals nearest the front use the outer paint, older ones the inner paint.
    private Paint pickPaint(int step) {
        // Here, step is how many levels the recursion has gone below the leading diagonal before
        // this call. Steps 0 and 1 colour the first and second diagonals behind the front, which
        // together with the leading one gives a three-diagonal outer band. For example, at phase 6
        // diagonals 6, 5 and 4 are outer, and 3 down to 0 are inner.
        Paint nextPaint = step < 2 ? outerPaint : innerPaint;
        return nextPaint;
    }

    private void initCells() {
        int col = 0;
        int row = 0;
        // col and row are still 0 here, so left and top are simply offsetX and offsetY, the grid
        // origin.
        float left = col * cellWidth + offsetX;
        float top  = row * cellHeight + offsetY;
        // Rectangles cover the whole board regardless of the selected cell. They are absolute and
        // never recomputed, so offsets or cell sizes that change after the first frame are not
        // picked up.
        for (row = 0; row < 9; ++row) {
            for (col = 0; col < 9; ++col) {
                RectF rectF = new RectF();

                rectF.left = col * cellWidth + left;
                rectF.right = rectF.left + cellWidth;

                rectF.top = row * cellHeight + top;
                rectF.bottom = rectF.top + cellHeight;

                cells[row][col] = rectF;
            }

        }
    }

    private void drawDiagonal0(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        // Base of the recursion: only the corner cell, drawn whenever the budget is not negative.
        // The step argument is not used here.
        RectF rectF = cells[0][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal1(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // When the trail reaches this point from a leading diagonal far ahead, both paint and
        // nextPaint are already the inner paint.
        drawDiagonal0(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Two cells with row plus column 1.
        RectF rectF = cells[0][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal10(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // At phase 10, draw passes 8 and only then decrements, so this chain covers diagonals 10
        // down to 2.
        drawDiagonal9(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Seven cells, from [2][8] to [8][2].
        RectF rectF = cells[2][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);

    }

    private void drawDiagonal11(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // At phase 11 the budget is 7, covering diagonals 11 down to 4. The tail end moves two
        // diagonals per frame while the front moves one.
        drawDiagonal10(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Six cells on diagonal 11.
        RectF rectF = cells[3][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[4][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal12(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Phase 12 passes 6, so diagonals 12 down to 6 are drawn.
        drawDiagonal11(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Five cells on diagonal 12.
        RectF rectF = cells[4][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[5][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][4];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);

    }

    private void drawDiagonal13(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Phase 13 passes 5, so diagonals 13 down to 8 are drawn.
        drawDiagonal12(canvas, nextPaint, remainingSteps - 1, step + 1);

        RectF rectF = cells[5][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[6][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][5];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal14(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Phase 14 passes 4, so diagonals 14 down to 10 are drawn.
        drawDiagonal13(canvas, nextPaint, remainingSteps - 1, step + 1);

        RectF rectF = cells[6][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[7][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][6];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal15(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Phase 15 passes 3, so diagonals 15 down to 12 are drawn.
        drawDiagonal14(canvas, nextPaint, remainingSteps - 1, step + 1);

        RectF rectF = cells[7][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[8][7];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawDiagonal16(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        // Reached through the default branch for phases 16, 17 and 18 with budgets 2, 1 and 0.
        // These draw diagonals 16 to 14, then 16 and 15, then only the corner cell [8][8].
        drawDiagonal15(canvas, nextPaint, remainingSteps - 1, step + 1);

        // The bottom-right corner, the last cell of the sweep.
        RectF rectF = cells[8][8];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }


    private void drawDiagonal2(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        drawDiagonal1(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Three cells on diagonal 2, with the middle one, [1][1], drawn first.
        RectF rectF = cells[1][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[0][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }
    private void drawDiagonal3(Canvas canvas, Paint paint, int remainingSteps, int step) {
        if (remainingSteps < 0)
            return;

        Paint nextPaint = pickPaint(step);
        drawDiagonal2(canvas, nextPaint, remainingSteps - 1, step + 1);

        // Four cells on diagonal 3.
        RectF rectF = cells[0][3];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[3][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }


    @Override
    protected void draw(Canvas canvas) {
        // This effect never reads board, so only the paints are checked.
        if (outerPaint == null || innerPaint == null)
            return;

        // Cells are laid out on the first frame, using the cell size and offsets at that moment.
        if (!started) {
            started = true;
            initCells();
        }

        // The leading diagonal always gets the outer paint; paints for the trail come from
        // pickPaint.
        Paint paint = outerPaint;

        // From phase 10 on the tail shrinks, so the sweep fades out towards the bottom-right corner.
        switch (phase) {

            // Phases 0 to 9 keep the budget at 8, so the trail grows from one diagonal up to nine.
            case 0: drawDiagonal0(canvas, paint, sweepIndex, 0); break;
            case 1: drawDiagonal1(canvas, paint, sweepIndex, 0); break;
            case 2: drawDiagonal2(canvas, paint, sweepIndex, 0); break;
            case 3: drawDiagonal3(canvas, paint, sweepIndex, 0); break;
            case 4: drawDiagonal4(canvas, paint, sweepIndex, 0); break;
            case 5: drawDiagonal5(canvas, paint, sweepIndex, 0); break;
            case 6: drawDiagonal6(canvas, paint, sweepIndex, 0); break;
            case 7: drawDiagonal7(canvas, paint, sweepIndex, 0); break;
            case 8: drawDiagonal8(canvas, paint, sweepIndex, 0); break;
            case 9: drawDiagonal9(canvas, paint, sweepIndex, 0); break;
            // The post-decrement passes the current value and lowers it for the next frame: 8
            // here, 7 at phase 11.
            case 10: drawDiagonal10(canvas, paint, sweepIndex--, 0); break;
            case 11: drawDiagonal11(canvas, paint, sweepIndex--, 0);break;
            case 12: drawDiagonal12(canvas, paint, sweepIndex--, 0);break;
            case 13: drawDiagonal13(canvas, paint, sweepIndex--, 0);break;
            case 14: drawDiagonal14(canvas, paint, sweepIndex--, 0);break;
            case 15: drawDiagonal15(canvas, paint, sweepIndex--, 0);break;
            // Phases 16 and beyond all target diagonal 16, so only the shrinking budget changes
            // the picture. Once the budget is negative, nothing is drawn.
            default: drawDiagonal16(canvas, paint, sweepIndex--, 0);break;


        }

        // Phase advances once per call, so the sweep runs for 19 frames, phases 0 through 18.
        ++phase;
        if (phase > 18) {
            setFinished(true);
            // The board view is told the sweep ended only when one is attached; the finished flag
            // is set either way.
            if (boardView != null)
                boardView.onAnimationFinished();
        }

    }

}
