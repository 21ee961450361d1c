/*
 * Draws the 2048 board and turns touches into PlayerAction values for Block2048Activity. A touch
 * first goes to the board's hit test. If it hits no control, it starts a swipe, and the first move
 * past the threshold along the dominant axis sends one swipe for that gesture. Input is ignored
 * while the board is animating. Drawing waits for both setInitialized(true) and a board, and
 * clearState undoes both.
 */
package dalmelix.karavan.sudoku.block2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import dalmelix.karavan.sudoku.GamePrefs;

import app.board.BoardView;
import app.board.PlayerAction;

public class View2048 extends View {
    /**
     * Where the current swipe began; meaningful only while touching is true.
     */
    private float touchDownX;
    private float touchDownY;
    private BoardView boardField;
    private Block2048Activity activity;
    /**
     * Minimum travel, in pixels along the dominant axis, before a move counts as a swipe;
     * setSwipeDelta replaces it.
     */
    private float swipeThreshold = 10f;
    private boolean touching = false;
    /**
     * touching marks a gesture that began on empty board space. swiped blocks further swipes until
     * the finger lifts or a new ACTION_DOWN arrives.
     */
    private boolean swiped = false;
    private boolean initialized = false;
    
    /**
     * With boardField null, onTouchEvent returns before it uses activity, and onDraw draws
     * nothing.
     */
    public void clearState() {
        initialized = false;
        this.boardField = null;
        this.activity = null;
    }
    
    public View2048(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A plain View skips onDraw unless setWillNotDraw(false) is set.
        setWillNotDraw(false);
        Drawable backgroundDrawable = GamePrefs.getBackgroundDrawable(context);
        setBackground(backgroundDrawable);
    }
    
    public BoardView getField2048() {
        return boardField;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // A local copy keeps the null check and the draw on the same reference.
        BoardView boardField = this.boardField;
        
        if (!initialized) {
            return;
        }
        
        if (boardField == null) {
            return;
        }
        
        // Busy state is sampled before and after drawing. The frame in which an animation ends
        // therefore still gets one more redraw, showing the final positions.
        boolean wasBusy = boardField.isBusy();
        boardField.draw(canvas);
        
        // Keep redrawing while an animation is running
        if (boardField.isBusy() || wasBusy) {
            invalidate();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the move and up events of any gesture
        // it saw begin.
        boolean handled = true;

        BoardView boardField = this.boardField;
        
        if (boardField == null) {
            return handled;
        }
        
        // During an animation, touches are swallowed and any gesture in progress is dropped, so no
        // swipe can start mid-animation.
        if (boardField.isBusy()) {
            touching = false;
            swiped = false;
            return handled;
        }
        
        float coordinateX = event.getX();
        float coordinateY = event.getY();
        PlayerAction action = PlayerAction.None;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                touching = false;
                swiped = false;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // A hit on a control drawn by the board fires at once and does not start a swipe.
                action = boardField.getTouchedAction(coordinateX, coordinateY);
                
                if (action == PlayerAction.None) {
                    touchDownX = coordinateX;
                    touchDownY = coordinateY;
                    touching = true;
                    swiped = false;
                } else {
                    touching = false;
                    swiped = false;
                    activity.handleAction(action);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touching && !swiped) {
                    // Deltas are start minus current, so a positive dx means the finger moved
                    // left. Down at x=100 and a move to x=85 with y unchanged gives dx=15 and
                    // ax=15 >= 10, so SwipeLeft is sent.
                    float dx = touchDownX - coordinateX;
                    float dy = touchDownY - coordinateY;
                    float ax = Math.abs(dx);
                    float ay = Math.abs(dy);
                    
                    // Equal travel on both axes falls through to the vertical branch.
                    if (ax > ay) {
                        if (ax >= swipeThreshold) {
                            
                            PlayerAction swipeAction = dx > 0
                                    ? PlayerAction.SwipeLeft
                                    : PlayerAction.SwipeRight;
                            
                            // Set before dispatch so the remaining moves of this gesture are
                            // ignored.
                            swiped = true;
                            activity.handleAction(swipeAction);
                        }
                    } else if (ay >= swipeThreshold) {
                        
                        // Screen y grows downward, so a positive dy means the finger moved up.
                        PlayerAction swipeAction = dy > 0
                                ? PlayerAction.SwipeUp
                                : PlayerAction.SwipeDown;
                        
                        swiped = true;
                        activity.handleAction(swipeAction);
                    }
                }
                break;
            }
        }
        
        return handled;
    }
    
    public void setActivity2048(Block2048Activity activity2048) {
        this.activity = activity2048;
    }
    
    public void setField2048(BoardView field2048) {
        this.boardField = field2048;
    }
    
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public void setSwipeDelta(float swipeDelta) {
        this.swipeThreshold = swipeDelta;
    }
}
