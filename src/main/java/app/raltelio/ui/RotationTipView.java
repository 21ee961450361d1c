/*
 * Draws a tip bitmap in a square box twice the given size, spinning it about its center while
 * visible. setPosition places the box and its center, and loadIcon decodes the bitmap. draw draws
 * nothing until both the view is visible and the icon is loaded. Each draw advances the angle by
 * at most one step.
 */
package app.raltelio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

public class RotationTipView {
    private final RalteLioActivity activity;
    private final float size;
    private final float width;
    private final float height;
    private final RectF bounds = new RectF();
    private Bitmap tipIcon;
    private final float step = 0.5f;

    private float x;
    private float y;

    private boolean visible;

    private long lastTime;
    private long now;
    private float angle;
    private float centerX;
    private float centerY;
    private boolean loaded = false;

    public RotationTipView(RalteLioActivity activity, float size) {
        this.activity = activity;
        this.size = size;
        // The width and height are both 2 × size.
        this.width = size * 2;
        this.height = width;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void loadIcon() {
        tipIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ys_rotation_blocks_tip_24dp);
        loaded = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!isVisible()) {
            return;
        }
        if (loaded && tipIcon != null) {
            // A lastTime of zero marks the first draw. That draw only records the time, so the
            // angle does not advance on it.
            if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
            }
            now = System.currentTimeMillis();
            // The angle advances at most 0.5 degrees per draw, however much time has passed. At
            // about 16 ms per frame, that is roughly 30 degrees per second. lastTime is not reset
            // when the view is hidden.
            if (now - lastTime >= 10) {
                lastTime = now;
                angle += step;
            }
            canvas.save();
            // Rotating about the box center spins the icon in place. save and restore keep the
            // rotation from affecting later drawing on the canvas.
            canvas.rotate(angle, centerX, centerY);
            canvas.drawBitmap(tipIcon, null, bounds, paint);
            canvas.restore();
        }
    }

    public void resetAngle() {
        this.angle = 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        this.bounds.left = x;
        this.bounds.right = this.bounds.left + width;
        this.bounds.top = y;
        this.bounds.bottom = this.bounds.top + height;
        // The rotation center is recomputed here, so setPosition must run before the first visible
        // draw.
        centerX = this.bounds.left + width * 0.5f;
        centerY = this.bounds.top + height * 0.5f;
    }
}
