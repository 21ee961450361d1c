/*
 * Slides a cell toward a target rectangle, moving it in the direction of the action on each draw
 * until isFinished reports arrival. Callers set the action, target and speed before drawing;
 * isFinished dereferences targetRect, and the switch uses action. Arrival is either a start/end
 * value pair matching the current pair, or the top and left edges lying within tolerance of the
 * target.
 */
package game.drop;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SlideAnimation extends Animator2
{
    private final int value;
    /**
     * A copy of the cell's bounds, moved in place and pushed back to the view on each step;
     * getRect returns this same object.
     */
    private final RectF cellRect;

    private long now;
    private long lastTime;
    private float tolerance;
    private float frameFactor;

    private GameAction action;

    private RectF targetRect;
    private float speed;
    /**
     * MIN_VALUE marks these values as not yet set by the matching setters.
     */
    private int currentValue = Integer.MIN_VALUE;
    private int currentEndValue = Integer.MIN_VALUE;

    private final int startValue;
    private final int endValue;

    public SlideAnimation(CellView cell, int startValue, int endValue) {
        super(cell);

        this.startValue = startValue;
        this.endValue = endValue;

        value = cell.getNumber();
        cellRect = cell.getBounds();
        lastTime = System.currentTimeMillis();
    }

    @Override
    public boolean isFinished() {

        if ((startValue == currentValue) && (endValue == currentEndValue))
            return true;

        // Only the top and left edges are compared; width and height are assumed to match the
        // target.
        if ((Math.abs(targetRect.top - cellRect.top) <= tolerance)
                && (Math.abs(targetRect.left - cellRect.left) <= tolerance)) {
            return true;
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas) {

        // The cell is drawn at its current position before it moves, so each step shows on the
        // next frame.
        super.draw(canvas);

        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
        }

        now = System.currentTimeMillis();

        // The factor is 0.055 per elapsed millisecond, capped at 1. Example: 10 ms gives 0.55, so
        // a speed of 20 moves 11 px; 19 ms or more moves the full speed.
        frameFactor = 0.055f * (now - lastTime);

        if (frameFactor > 1)
            frameFactor = 1;

        lastTime = now;

        if (!isFinished()) {
            switch (action) {
                case SwipeDown:
                case MovingDown:
                    cellRect.top = cellRect.top + speed * frameFactor;
                    cellRect.bottom = cellRect.bottom + speed * frameFactor;
                    view.setBounds(cellRect);
                    break;

                // Left, right and up moves apply the full speed every frame, whatever time has
                // elapsed.
                case SwipeLeft:
                    cellRect.left = cellRect.left - speed;
                    cellRect.right = cellRect.right - speed;
                    view.setBounds(cellRect);
                    break;

                case SwipeRight:
                    cellRect.left = cellRect.left + speed;
                    cellRect.right = cellRect.right + speed;
                    view.setBounds(cellRect);
                    break;

                case SwipeUp:
                    cellRect.top = cellRect.top - speed;
                    cellRect.bottom = cellRect.bottom - speed;
                    view.setBounds(cellRect);
                    break;

                default:
                    break;
            }
        }
    }

    public RectF getRect() {
        return cellRect;
    }

    public GameAction getAction() {
        return action;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getCurrentEndValue() {
        return currentEndValue;
    }

    public int getValue() {
        return value;
    }

    public int getStartValue() {
        return startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public boolean hasIcon() {
        return view.hasIcon();
    }

    /**
     * Draws without advancing the position.
     */
    public void drawCell(Canvas canvas) {
        super.draw(canvas);
    }

    public void setIcon(Drawable d) {
        view.setIcon(d);
    }

    /**
     * A tolerance of 1.1 times the speed counts the cell as arrived within one step of the target;
     * for example, speed 20 gives 22 px.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        tolerance = 1.1f * speed;
    }

    public void setAction(GameAction action) {
        this.action = action;
    }

    public void setTargetRect(RectF targetRect) {
        this.targetRect = targetRect;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public void setCurrentEndValue(int currentEndValue) {
        this.currentEndValue = currentEndValue;
    }
}
