package app.tracking;

/**
 * Receives the game's analytics events.
 */
public interface Dialog2 {

	void reportEvent(String event);

	void reportEvent(String event, String params);
}
