package touch.gesture;

// Specialized pointer for swipe operations
public class SwipePointer extends PointerState {

    /**
     * This adds nothing to PointerState; the base constructor drops the listener.
     */
    public SwipePointer(TouchGestureDetector host, int type, TouchGestureDetector.PointerListener listener) {
        super(host, type, listener);
    }
}
