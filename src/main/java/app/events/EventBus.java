package app.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of the running game.
 */
public class EventBus {

	private static EventBus instance;

	private final List<EventListener> listeners = new ArrayList<>();

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public void register(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregister(EventListener listener) {
		listeners.remove(listener);
	}

	/** Drops every listener and the bus; the next getInstance makes a new one. */
	public void reset() {
		listeners.clear();
		synchronized (EventBus.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public void release() {
		reset();
	}
}
