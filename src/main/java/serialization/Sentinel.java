/*
 * Exposes one Object instance, created when the class loads and returned unchanged by every
 * getMarker call.
 */
package serialization;

public abstract class Sentinel {
    private final static Object marker = new Object();

    public static final Object getMarker() {
        return marker;
    }
}
