/*
 * Declares the operations BonusManager forwards to: item lookup and selection, entry listing,
 * runnable dispatch, timing and level settings and state queries, on top of the inherited
 * Lifecycle.
 */
package app.core;

import java.util.List;

import app.ui.RunnableHolder;
import app.purchase.PurchaseItem;
import app.events.Lifecycle;

/**
 * Operations that {@link BonusManager} delegates to.
 */
public interface BonusHost extends Lifecycle {

	PurchaseItem findItem(String id);

	void selectTarget(String target);

	List listEntries();

	void dispatch(RunnableHolder runnable, String tag);

	void setTimeout(long value);

	double getMultiplier();

	boolean isEnabled();

	int getLimit();

	void setLevel(int value);

	void refresh();

	boolean isPaused();

	void setQuota(int value);

	boolean isActive();

	boolean isAdFree();
}
