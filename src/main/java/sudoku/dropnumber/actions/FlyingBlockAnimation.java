/*
 * Draws a coin image that grows in place, then flies in a straight line while shrinking;
 * MergeAction uses it as the reward effect when a merge includes locked blocks. Callers set the
 * image, sizes, origin and target, then call start, which derives speed and per-frame size steps
 * and adds the object to the renderer's block list. draw advances one frame per call, scaled by
 * elapsed time: phase 1 grows at the origin, phase 2 moves toward the target, and phase 3 draws
 * nothing. perform removes it from the renderer and starts the box coin animation.
 */
package sudoku.dropnumber.actions;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import dalmelix.karavan.sudoku.dropnumber.DropNumberActivity;

/**
 * Летающий монетный блок
 */
public class FlyingBlockAnimation extends DropAction {

    private Drawable image;
    private int size;

    private final Rect bounds = new Rect();
    private final PointF position = new PointF();
    private final Point origin = new Point();
    private final Point target = new Point();

    private float speed = 10;
    private float friction = 0.01f;

    private int startSize;
    private int endSize;

    private boolean finished;

    private long lastTime;
    private long currentTime;

    private float growStep;
    private float shrinkStep;
    private float distance;
    private float stepX;
    private float stepY;
    private float deltaTime;
    /**
     * Before start the phase is 0, so draw paints nothing even with an image set.
     */
    private int phase;
    private int midSize;

    @Override
    public void perform(DropNumberActivity activity) {
        activity.getController().removeBlock(this);
        activity.startBoxCoinAnimation();
    }

    public boolean isFinished() {
        return finished;
    }

    public void draw(Canvas canvas) {
        if (image == null) return;

        int half = size / 2;
        currentTime = System.currentTimeMillis();
        // Time scale is 0.055 per millisecond, capped at 1: an 18 ms frame gives about 0.99, and
        // any slower frame, including the first one after lastTime's initial 0, counts as one full
        // step.
        deltaTime = 0.055f * (float) (currentTime - lastTime);
        if (deltaTime > 1) deltaTime = 1f;
        lastTime = currentTime;

        if (phase == 1) {
            bounds.left = origin.x - half;
            bounds.right = bounds.left + size;
            bounds.top = origin.y - half;
            bounds.bottom = bounds.top + size;
            image.setBounds(bounds);
            image.draw(canvas);
            size += growStep * deltaTime;
            // With start size 40 and mid size 120, growStep is 8, so growth takes about ten
            // full-step frames before the flight vector is set.
            if (size >= midSize) {
                distance = (float) Math.sqrt(Math.pow(target.x - origin.x, 2) + Math.pow(target.y - origin.y, 2));
                // stepX and stepY form a unit vector pointing from origin to target.
                stepX = (target.x - origin.x) / distance;
                stepY = (target.y - origin.y) / distance;
                position.x = origin.x;
                position.y = origin.y;
                phase = 2;
            }
        } else if (phase == 2) {
            // Передвигаем блок
            position.x += stepX * speed * deltaTime;
            position.y += stepY * speed * deltaTime;
            // Проверяем, скоро ли он дойдет до цели
            if (size <= endSize || Math.sqrt(Math.pow(position.x - origin.x, 2) + Math.pow(position.y - origin.y, 2)) >= distance) {
                position.x = target.x;
                position.y = target.y;
                setFinished(true);
                phase = 3;
            }
            bounds.left = (int) (position.x - half);
            bounds.right = bounds.left + size;
            bounds.top = (int) (position.y - half);
            bounds.bottom = bounds.top + size;
            image.setBounds(bounds);
            image.draw(canvas);
            size += shrinkStep * deltaTime;
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setTarget(int x, int y) {
        target.set(x, y);
    }

    public void setStartSize(int startSize) {
        this.startSize = startSize;
    }

    public void setEndSize(int endSize) {
        this.endSize = endSize;
    }

    public void setMidSize(int midSize) {
        this.midSize = midSize;
    }

    public void setOrigin(int x, int y) {
        origin.set(x, y);
    }

    public void start(DropNumberActivity activity) {
        size = startSize;
        // speed is one eighth of the start size, at least 1.
        speed = Math.max(startSize / 8, 1);
        growStep = (midSize - startSize) / 10;
        // Integer division: mid 120 and end 8 give (8 - 120) / 20 = -5, so the coin shrinks by
        // about 5 per full step.
        shrinkStep = (endSize - midSize) / 20;
        phase = 1;
        activity.getController().addBlock(this);
    }
}
