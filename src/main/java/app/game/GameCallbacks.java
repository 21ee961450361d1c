/*
 * Hooks the host supplies for purchases, rewarded video, time updates and events; RewardDispatcher
 * forwards its calls through them once registered.
 */
package app.game;

import app.events.Lifecycle;
import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;

import java.util.List;

public interface GameCallbacks extends Lifecycle {
    PurchaseItem findItem(String name);
    void consumeItem(String name);
    List getItems();
    void requestVideo(RunnableHolder holder, String name);
    void onTimeUpdate(long time);
    void forwardEvent(String name, int value);
}
