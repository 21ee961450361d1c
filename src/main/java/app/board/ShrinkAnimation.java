/*
 * Grows a tile from a tenth of its width to full size over a fixed count of frames by insetting
 * its stored bounds evenly on every side, then puts the full bounds back. The base class paints
 * the tile and counts the frames down.
 */
package app.board;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Simple animation growing the tile from a tenth of its size to full size
 */
public class ShrinkAnimation extends TimedDrawable {

    private final RectF bounds;
    private final RectF tempRect;
    private final float fullSize;
    private final float minSize;
    private final int steps;

    public ShrinkAnimation(final Tile tile) {
        super(tile);
        this.bounds = tile.getBounds();
        fullSize = bounds.right - bounds.left;
        minSize = fullSize * 0.1f;
        steps = 5;
        setStep(steps);
        tempRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        final int step = getStep();
        // Once the countdown reaches zero, the full bounds are restored.
        if (step <= 0) {
            tile.setBounds(bounds);
        } else {
            // The step counts down from 5, so t runs 0, 0.2, up to 0.8; with width 100, the first
            // frame is 10 wide, inset 45 per side.
            final float t = (float) (steps - step) / steps;
            float S = lerp(minSize, fullSize, t);
            float d = (fullSize - S) / 2;
            tempRect.left = bounds.left + d;
            tempRect.right = bounds.right - d;
            tempRect.top = bounds.top + d;
            tempRect.bottom = bounds.bottom - d;
            tile.setBounds(tempRect, false);
        }
        super.draw(canvas);
    }
}
