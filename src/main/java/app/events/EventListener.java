package app.events;

/**
 * Registered on the {@link EventBus} to be blacked out while an event runs.
 */
public interface EventListener {

	void setBlackedOut(boolean blackedOut);
}
