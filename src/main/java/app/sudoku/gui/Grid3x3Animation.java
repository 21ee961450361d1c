package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Grid3x3Animation extends OverlayEffect {

    private int stage;
    private int frameTick;
    /**
     * Indexed [row][col] relative to the selected cell, so [2][2] lies two rows down and two
     * columns right of it.
     */
    private final RectF[][] cells = new RectF[3][3];
    private boolean initialized = false;

    public Grid3x3Animation() {
        this.stage = 0;
        this.frameTick = 0;
    }

    /* ---------- drawing steps ---------- */

    private void drawStep0(Canvas canvas, Paint paint) {
        RectF rectF = cells[0][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawStep1(Canvas canvas, Paint paint) {
        // Earlier diagonals are always redrawn with innerPaint whatever paint this step received,
        // so only the newest diagonal shows the caller's paint.
        drawStep0(canvas, innerPaint);

        RectF rectF = cells[0][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[1][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawStep2(Canvas canvas, Paint paint) {
        drawStep1(canvas, innerPaint);

        RectF rectF = cells[1][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[0][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][0];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawStep3(Canvas canvas, Paint paint) {
        drawStep2(canvas, innerPaint);

        RectF rectF = cells[1][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        rectF = cells[2][1];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    private void drawStep4(Canvas canvas, Paint paint) {
        drawStep3(canvas, innerPaint);

        RectF rectF = cells[2][2];
        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
    }

    /* ---------- logic ---------- */

    private void initCells() {
        // Computed once, so if the selection moves after the first frame, the block stays where it
        // began.
        int boardCol = board.getColumn();
        int boardRow = board.getRow();
        float left = boardCol * cellWidth + offsetX;
        float top = offsetY + boardRow * cellHeight;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                RectF rectF = new RectF();

                rectF.left = col * cellWidth + left;
                rectF.right = rectF.left + cellWidth;

                rectF.top = row * cellHeight + top;
                rectF.bottom = rectF.top + cellHeight;

                cells[row][col] = rectF;
            }
        }
    }

    @Override
    protected void draw(Canvas canvas) {
        if (board == null || outerPaint == null || innerPaint == null)
            return;


        if (!initialized) {
            initialized = true;
            initCells();
        }

        Paint paint = outerPaint;

        switch (stage) {
            case 0: drawStep0(canvas, paint); break;
            case 1: drawStep1(canvas, paint); break;
            case 2: drawStep2(canvas, paint); break;
            case 3: drawStep3(canvas, paint); break;
            // Stage 4 and every later stage draw the full block, so stage 5 shows the same picture
            // as stage 4.
            default: drawStep4(canvas, paint); break;
        }

        // frameTick is reset to 0 each time it reaches 1, so stage advances on every call.
        if (++frameTick >= 1) {
            frameTick = 0;
            ++stage;
        }

        // Stages 0 through 5 are drawn, six frames in all, and the effect is marked finished after
        // the sixth.
        if (stage > 5) {
            setFinished(true);
        }
    }
}
