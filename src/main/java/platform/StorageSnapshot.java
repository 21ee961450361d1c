package platform;

/**
 * Values by name that a Storage merges in.
 */
public interface StorageSnapshot {
}
