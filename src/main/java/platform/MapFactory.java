/*
 * Returns a new MapImpl instance, typed as a raw Map, on every call.
 */
package platform;

import java.util.Map;

public abstract class MapFactory {
    public static final Map createMap() {
        return new MapImpl();
    }
}
