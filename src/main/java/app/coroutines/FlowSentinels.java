/*
 * Each marker is one shared instance, so flow code can detect it by reference comparison against
 * ordinary values.
 */
package app.coroutines;

import kotlinx.coroutines.internal.Symbol;

/**
 * Marker symbols used by flow operators.
 */
public abstract class FlowSentinels {
    public static final Symbol nullMarker = new Symbol("NULL");
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
    public static final Symbol doneMarker = new Symbol("DONE");
}
