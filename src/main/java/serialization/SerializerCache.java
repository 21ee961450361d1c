/*
 * Wraps a concurrent map created per instance. The map is reachable only through the static
 * getCache accessor.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

final class SerializerCache {
    private final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    public SerializerCache() {}

    public static final ConcurrentHashMap getCache(SerializerCache serializerCache) {
        return serializerCache.cache;
    }
}
