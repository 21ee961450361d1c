/*
 * Pointer that is active from construction and takes x, y and pressure in bulk.
 */
package touch.gesture;

// Specialized pointer for scaling operations
public class ScalePointer extends PointerState {
    private float smoothing = 0.1f;
    private float baseScale;
    private float savedX;
    private float savedY;
    boolean pendingSave = false;

    public ScalePointer(TouchGestureDetector host, int type, TouchGestureDetector.PointerListener listener) {
        super(host, type, listener);
        // Activated at id 0 on (0,0), so it counts as active before any touch.
        this.activate(0, 0, 0);
        this.baseScale = host.density;
    }

    public void saveState() {
        this.savedX = this.currentX;
        this.savedY = this.currentY;
        this.pendingSave = false;
    }

    /**
     * values needs at least three entries; a set pendingSave copies the new position into the
     * saved fields.
     */
    public void applyValues(float[] values) {
        this.currentX = values[0];
        this.currentY = values[1];
        this.pressure = values[2];
        if (this.pendingSave) {
            this.saveState();
        }
    }
}
