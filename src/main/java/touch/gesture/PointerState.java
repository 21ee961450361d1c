/*
 * Tracks one touch pointer: activate records its id and starting point, updatePosition moves its
 * current point, and getDeltaX and getDeltaY report the movement scaled by the owning detector's
 * shared sensitivity. Deltas read zero until activate and again after deactivate.
 */
package touch.gesture;

// Represents a single pointer/touch interaction
public abstract class PointerState {

    public int pointerType;
    public int pointerId;
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float pressure;
    private boolean active = false;
    private TouchGestureDetector detector;
    protected float[] values = new float[3];

    public PointerState(TouchGestureDetector host, int type) {
        this.pointerType = type;
        this.detector = host;
    }

    public PointerState(TouchGestureDetector host, int type, TouchGestureDetector.PointerListener listener) {
        this(host, type);
    }

    public void deactivate() {
        this.active = false;
    }

    /**
     * Start and current are set to the same point, so deltas begin at zero.
     */
    public void activate(int id, float x, float y) {
        this.pointerId = id;
        this.startX = x;
        this.startY = y;
        this.currentX = x;
        this.currentY = y;
        this.active = true;
    }

    /**
     * Example: startX 100, currentX 130 and sensitivity 5 give 150.
     */
    public float getDeltaX() {
        if (this.active) {
            return (this.currentX - this.startX) * this.detector.sensitivity;
        }
        return 0;
    }

    public float getDeltaY() {
        if (this.active) {
            return (this.currentY - this.startY) * this.detector.sensitivity;
        }
        return 0;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * There is no active check here; positions change even while inactive, but deltas stay zero.
     */
    public void updatePosition(float x, float y) {
        this.currentX = x;
        this.currentY = y;
    }

    public void onAttach(TouchGestureDetector.PointerListener listener) {
        // Default: do nothing
    }
}
