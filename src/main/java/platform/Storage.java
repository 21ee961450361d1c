/*
 * Declares a string store addressed by key. Single values or lists can be written, keys and names
 * listed, contents cleared or saved, and a StorageSnapshot merged in.
 */
package platform;

import java.util.List;
import java.util.Set;

/**
 * Storage of string values by name.
 */
public interface Storage {
    boolean contains(String key);

    void putString(String key, String value);

    void putValues(String key, Iterable<String> values);

    List<String> getList(String key);

    Set<String> keys();

    Set<String> names();

    boolean isEmpty();

    void clear();

    boolean save();

    void merge(StorageSnapshot snapshot);
}
