package platform;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The map that MapFactory makes; safe to share between threads.
 */
final class MapImpl<K, V> extends ConcurrentHashMap<K, V> {
}
