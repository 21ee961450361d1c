/*
 * Passes every touch of the list to a GestureDetector before the ListView handles it itself, so
 * scrolling and row taps keep working while flings are checked alongside.
 */
package dalmelix.karavan.sudoku.CustomCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The week list of MyCalendar. A mostly horizontal fling is reported to the swipe listener; the
 * touch still reaches the rows.
 */
public class MyListView extends ListView {

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    private OnSwipeListener swipeListener;
    private final GestureDetector detector;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling counts only when it is faster across than up or down. With no listener
                // or no down event it goes unreported. A negative velocityX means movement to the
                // left.
                if (swipeListener == null || down == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    swipeListener.onSwipeLeft();
                } else {
                    swipeListener.onSwipeRight();
                }
                return true;
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // The detector's result is ignored, so the list still receives every event.
        return super.dispatchTouchEvent(ev);
    }
}
