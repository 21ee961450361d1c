/*
 * Single-method contract that lets callers ask whether a UI element is currently active.
 */
package app.ui2;

public interface Activatable {
    boolean isActive();
}
