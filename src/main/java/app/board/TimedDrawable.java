/*
 * Base for frame-counted tile animations: draw paints the tile and then decrements a step counter.
 */
package app.board;

import android.graphics.Canvas;

/**
 * Base class for simple animation
 */
public abstract class TimedDrawable {

    /**
     * -1 reads as finished until setStep starts a countdown.
     */
    private int step = -1;
    protected final Tile tile;

    public TimedDrawable(final Tile tile) {
        this.tile = tile;
    }

    public int getStep() {
        return step;
    }

    public boolean isFinished() {
        return step < 0;
    }

    public void draw(Canvas canvas) {
        tile.draw(canvas);
        step--;
    }

    public static float lerp(float p1, float p2, float t) {
        return p1 + (p2 - p1) * t;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
