/*
 * Pairs a readiness query with a setter for a DeferredAction listener.
 */
package app.core;

import action.DeferredAction;

public interface StateChecker {

	boolean isReady();

	void setListener(DeferredAction listener);
}
