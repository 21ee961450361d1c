/*
 * Animates one tile's bounds during a swipe. draw first paints through the superclass, then,
 * unless isFinished reports done, shifts the rectangle held in targetRect by stepSize in the swipe
 * direction and passes it to tile.setBounds. The caller sets the direction, step size and
 * currentRect, and may set the current cell, before drawing. The animation ends once the current
 * cell equals the tile's row and column, or once the moving rectangle's top and left are both
 * within step of currentRect.
 */
package app.board;

import android.graphics.Canvas;
import android.graphics.RectF;

public class AnimatedTile extends TimedDrawable {
    private final int size;
    private int value;
    private final int row;
    private final int column;
    private final RectF targetRect;
    /**
     * Read by the switch in draw, so it must be set before drawing an unfinished animation. None
     * falls to the default branch and moves nothing.
     */
    private PlayerAction direction;
    /**
     * Starts at Integer.MIN_VALUE so the cell test in isFinished cannot match until setCurrentRow
     * and setCurrentColumn run.
     */
    private int currentRow = Integer.MIN_VALUE;
    private int currentColumn = Integer.MIN_VALUE;
    private RectF currentRect;
    private float stepSize;
    private float step;

    public AnimatedTile(Tile tile, int row, int column) {
        super(tile);
        this.row = row;
        this.column = column;
        // getSize returns the tile value captured here. The separate value field stays 0 until
        // setValue is called.
        this.size = tile.getValue();
        this.targetRect = tile.getBounds();
    }

    /**
     * Reads currentRect whenever the cell test fails, so setCurrentRect is required first in that
     * case. Both the top and the left distance must be within step; right and bottom are not
     * checked.
     */
    @Override
    public boolean isFinished() {
        if (this.row == this.currentRow && this.column == this.currentColumn) {
            return true;
        }
        if (Math.abs(this.currentRect.top - this.targetRect.top) <= this.step && Math.abs(this.currentRect.left - this.targetRect.left) <= this.step) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isFinished()) {
            return;
        }
        // Each case moves both opposite edges by the same offset, so the tile keeps its width and
        // height while it slides. Up and left subtract the offset; down and right add it.
        switch (this.direction) {
            case SwipeUp: {
                RectF rect = this.targetRect;
                float top = rect.top;
                float offset = this.stepSize;
                rect.top = top - offset;
                this.targetRect.bottom -= offset;
                tile.setBounds(this.targetRect);
                return;
            }
            case SwipeDown: {
                RectF rect = this.targetRect;
                float top = rect.top;
                float offset = this.stepSize;
                rect.top = top + offset;
                this.targetRect.bottom += offset;
                tile.setBounds(this.targetRect);
                return;
            }
            case SwipeLeft: {
                RectF rect = this.targetRect;
                float left = rect.left;
                float offset = this.stepSize;
                rect.left = left - offset;
                this.targetRect.right -= offset;
                tile.setBounds(this.targetRect);
                return;
            }
            case SwipeRight: {
                RectF rect = this.targetRect;
                float left = rect.left;
                float offset = this.stepSize;
                rect.left = left + offset;
                this.targetRect.right += offset;
                tile.setBounds(this.targetRect);
                return;
            }
            default:
                return;
        }
    }

    public PlayerAction getDirection() {
        return this.direction;
    }

    public int getValue() {
        return this.value;
    }

    public int getCurrentRow() {
        return this.currentRow;
    }

    public int getCurrentColumn() {
        return this.currentColumn;
    }

    public int getSize() {
        return this.size;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    /**
     * step is stepSize times 1.1. A step size of 10 gives a tolerance of 11, so isFinished ends
     * the slide once top and left are each at most 11 from currentRect.
     */
    public void setStepSize(float size) {
        this.stepSize = size;
        this.step = this.stepSize * 1.1f;
    }

    public void setDirection(PlayerAction direction) {
        this.direction = direction;
    }

    public void setCurrentRect(RectF currentRect) {
        this.currentRect = currentRect;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setCurrentRow(int value) {
        this.currentRow = value;
    }

    public void setCurrentColumn(int value) {
        this.currentColumn = value;
    }
}
