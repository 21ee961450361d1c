/*
 * Routes touch input to pointer objects: createPointer keeps at most one pointer per type (1 and 2
 * drag, 4 swipe, 8 scale) and marks the type in the activeModes bitmask, onTouchEvent hands each
 * MotionEvent pointer to its bound pointer or to onPointerDown, and onPointerUp or
 * clearActivePointers release them. setViewport supplies the width that picks a screen half and
 * the sensitivity every pointer multiplies its deltas by.
 */
package touch.gesture;

import android.view.MotionEvent;

import java.util.HashMap;

// Core touch input handler supporting multiple gesture modes
public class TouchGestureDetector {

    private boolean active = false;
    float scaleX = 1;
    float scaleY = 1;
    float centerX;
    float centerY;
    /**
     * Shared by every PointerState as the multiplier on its deltas; stays 1 until setViewport.
     */
    float sensitivity = 1;
    float density = 0;
    int viewWidth;
    int viewHeight;
    private PointerState primaryPointer;
    private PointerState secondaryPointer;
    /**
     * Bitmask of the types passed to createPointer, which only ORs bits in.
     */
    public int activeModes = 0;
    /**
     * Pointers keyed by type; activePointers maps MotionEvent pointer ids to those same objects.
     */
    HashMap pointerStates = new HashMap();
    HashMap activePointers = new HashMap();

    public interface PointerListener {
        // Interface for pointer event callbacks
    }

    public TouchGestureDetector(float density) {
        this.density = density;
    }

    public void onPointerDown(int id, float x, float y) {
        // The left half of the view picks type 1 and the right half type 2; if that type has no
        // pointer yet, a type 1 pointer is created.
        int mode = this.chooseMode(x, y);
        PointerState pointer = (PointerState) this.pointerStates.get(mode);
        if (pointer == null) {
            pointer = this.obtainPointer(1);
        }
        // An already active pointer leaves the new id unbound; otherwise it binds to this id, and
        // an enabled swipe pointer restarts at the same point.
        if (!pointer.isActive()) {
            pointer.activate(id, x, y);
            this.activePointers.put(id, pointer);
            if (this.isModeEnabled(4)) {
                ((PointerState) this.pointerStates.get(4)).activate(0, x, y);
            }
        }
    }

    public PointerState obtainPointer(final int type) {
        return this.createPointer(type, (PointerListener) null);
    }

    public PointerState createPointer(int type, TouchGestureDetector.PointerListener listener) {
        this.activeModes |= type;
        PointerState pointer = (PointerState) this.pointerStates.get(type);
        if (pointer == null) {
            switch (type) {
                case 1:
                    pointer = new DragPointer(this, type, listener);
                    break;
                case 2:
                    pointer = new DragPointer(this, type, listener);
                    break;
                case 4:
                    pointer = new SwipePointer(this, type, listener);
                    break;
                case 8:
                    pointer = new ScalePointer(this, type, listener);
                    break;
            }
            this.pointerStates.put(type, pointer);
        } else {
            pointer.onAttach(listener);
        }
        return pointer;
    }

    public PointerState getActivePointer(int id) {
        return (PointerState) this.activePointers.get(id);
    }

    public PointerState getPointerState(int type) {
        return (PointerState) this.pointerStates.get(type);
    }

    public int chooseMode(float x, float y) {
        // Example: with viewWidth 1080, x 600 exceeds 540 and gives 2; x exactly 540 gives 1.
        return x > this.viewWidth * 0.5 ? 2 : 1;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setViewport(int width, int height, float centerX, float centerY) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.centerX = centerX;
        this.centerY = centerY;
        // Example: width 1080, height 1920 and center (540, 960) give both scales 1 and
        // sensitivity 5.
        this.scaleX = centerX * 2.0f / width;
        this.scaleY = centerY * 2.0f / height;
        this.sensitivity = Math.min(this.scaleX, this.scaleY) * 5.0f;
        this.primaryPointer = this.obtainPointer(1);
        this.secondaryPointer = this.obtainPointer(2);
    }

    public boolean isModeEnabled(int mode) {
        // All bits of mode must be set, so passing 0 always yields true.
        return (this.activeModes & mode) == mode;
    }

    public void onTouchEvent(MotionEvent event) {
        // Ids without a bound pointer are treated as new touches, so no separate down handling is
        // needed.
        for (int i = 0, count = event.getPointerCount(); i < count; i++) {
            int id = event.getPointerId(i);
            PointerState pointer = this.getActivePointer(id);
            if (pointer != null) {
                pointer.updatePosition(event.getX(i), event.getY(i));
            } else {
                this.onPointerDown(id, event.getX(i), event.getY(i));
            }
        }
    }

    public void onPointerUp(int id) {
        PointerState pointer = (PointerState) this.activePointers.get(id);
        if (pointer != null) {
            pointer.deactivate();
            this.activePointers.remove(id);
        }
        // When swipe mode is enabled, lifting any finger also stops the swipe pointer.
        if (this.isModeEnabled(4)) {
            ((PointerState) this.pointerStates.get(4)).deactivate();
        }
    }

    /**
     * Deactivates the swipe, type 1 and type 2 pointers and drops every id binding; the scale
     * pointer keeps its state.
     */
    public void clearActivePointers(int excludeType, float x, float y) {
        if (this.isModeEnabled(4)) {
            PointerState pointer = (PointerState) this.pointerStates.get(4);
            if (pointer != null) {
                pointer.deactivate();
            }
        }
        PointerState pointer1 = (PointerState) this.pointerStates.get(1);
        if (pointer1 != null) {
            pointer1.deactivate();
        }
        PointerState pointer2 = (PointerState) this.pointerStates.get(2);
        if (pointer2 != null) {
            pointer2.deactivate();
        }
        this.activePointers.clear();
    }
}
