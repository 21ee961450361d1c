package touch.gesture;

// Specialized pointer for single-finger drag operations
public class DragPointer extends PointerState {

    /**
     * This class adds no behaviour; createPointer uses it for both type 1 and type 2.
     */
    public DragPointer(TouchGestureDetector host, int type, TouchGestureDetector.PointerListener listener) {
        super(host, type, listener);
    }
}
