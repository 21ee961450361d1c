/*
 * Custom view that draws the drop-number board through a DropNumberBoardRenderer and turns touches
 * into GameAction values for DropNumberActivity.handleAction. The renderer, the activity and the
 * initialized flag are injected through setters, and reset clears them again. A touch-down either
 * hits a control or starts a gesture by picking the touched row. Moves of at least swipeDelta
 * along the dominant axis send swipes. Every touch-up sends DropBlock.
 */
package dalmelix.karavan.sudoku.dropnumber;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import dalmelix.karavan.sudoku.GamePrefs;

import game.drop.GameAction;

public class ViewDn extends View {

    private DropNumberBoardRenderer fieldDn;
    private DropNumberActivity activityDn;

    private float lastX;
    private float lastY;
    /**
     * Minimum movement in pixels for a swipe, 10 by default; it can be changed with setSwipeDelta.
     */
    private float swipeDelta = 10f;

    private boolean touching = false;
    /**
     * Set on touch-up and cleared on touch-down; swipes are only sent while touching is true and
     * dropped is false.
     */
    private boolean dropped = false;
    private boolean initialized = false;

    public void reset() {
        initialized = false;
        fieldDn = null;
        activityDn = null;
    }

    public DropNumberBoardRenderer getFieldDn() {
        return fieldDn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DropNumberBoardRenderer field = fieldDn;
        // Nothing is drawn until setInitialized(true) and setFieldDn have both been called.
        // activityDn is used below without a null check, so it must be set by then too.
        if (!initialized || field == null) return;
        field.draw(canvas);

        // keep redrawing while the field is animating and no dialog is shown
        boolean animating = field.isEnabled() || field.isBusy();
        // invalidate() inside onDraw requests the next frame, which gives a redraw loop that stops
        // once the animation ends or a dialog is shown.
        if (!activityDn.isDialogShowing() && animating) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DropNumberBoardRenderer field = fieldDn;
        if (field == null) {
            return true;
        }

        boolean isEnabled = field.isEnabled();

        // While the renderer reports isEnabled, touches are consumed and ignored, and gesture
        // state is cleared so a drag cannot carry on afterwards.
        if (isEnabled) {
            touching = false;
            dropped = false;
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        GameAction action = GameAction.None;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = field.actionAt(x, y);
                // GameAction.None means the touch was not on a control, so a drag gesture starts
                // here.
                if (action == GameAction.None) {
                    lastX = x;
                    lastY = y;

                    touching = true;
                    dropped = false;

                    DropNumberBoardRenderer.DropNumberHitResult hitResult = field.hitTest(x, y);

                    // The touched row is set before the action is handled, so a hammer tap sees
                    // it.
                    activityDn.setTouchColumn(hitResult.getRow());
                    activityDn.handleAction(hitResult.getAction());
                } else {
                    touching = false;
                    dropped = false;
                    activityDn.handleAction(action);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching && !dropped) {
                    // Deltas are measured from the last point that produced a swipe. Example:
                    // lastX 100 and x 85 give deltaX 15, which is at least 10 and larger than
                    // |deltaY|, so SwipeLeft is sent and the anchor moves to 85. Another swipe
                    // then needs a further 10 px, so one long drag can send several swipes.
                    float deltaX = lastX - x;
                    float deltaY = lastY - y;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // When both deltas are equal, the vertical branch is taken.
                    if (absDeltaX > absDeltaY) {
                        if (absDeltaX >= swipeDelta) {
                            action = deltaX > 0 ? GameAction.SwipeLeft : GameAction.SwipeRight;
                            lastX = x;
                            lastY = y;
                            activityDn.handleAction(action);
                        }
                    } else {
                        if (absDeltaY >= swipeDelta) {
                            action = deltaY > 0 ? GameAction.SwipeUp : GameAction.SwipeDown;
                            lastX = x;
                            lastY = y;
                            activityDn.handleAction(action);
                        }
                    }
                }
                break;

            // DropBlock is sent on every touch-up, including one that ends a tap on a control.
            case MotionEvent.ACTION_UP:
                touching = false;
                dropped = true;
                action = GameAction.DropBlock;
                activityDn.handleAction(action);
                break;
        }

        // Returning true consumes every event, so the MOVE and UP events of a gesture keep
        // arriving.
        return true;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setFieldDn(DropNumberBoardRenderer fieldDn) {
        this.fieldDn = fieldDn;
    }

    public void setActivityDn(DropNumberActivity activityDn) {
        this.activityDn = activityDn;
    }

    public void setSwipeDelta(float swipeDelta) {
        this.swipeDelta = swipeDelta;
    }

    public ViewDn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A View skips onDraw unless this flag is cleared; without it the board would not be
        // drawn.
        setWillNotDraw(false);

        // The background is the one stored in GamePrefs, the same one the pause and revive dialogs
        // use.
        setBackground(GamePrefs.getBackgroundDrawable(context));
    }
}
