/*
 * Acts as a lazily created singleton that forwards bonus, purchase and timing calls to a BonusHost
 * set through setHost, and returns fixed fallbacks while no host is set. Purchase events arrive
 * through onEvent, which either turns a SKU into a gem reward on the registered store screen plus
 * a star burst on the stage, or reopens the piggy bank. The burst uses whatever stage, star scale
 * and star positions were last set. reset drops the host and the shared instance, so the next
 * getInstance starts with a new manager.
 */
package app.core;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.List;

import app.ui2.RewardIcon;
import app.grid.ItemKind;
import app.purchase.PurchaseFormatter;
import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;
import app.ui.dialog.PiggyBankController;
import app.ui.dialog.ScreenHost;
import app.ui.dialog.Toggleable;
import app.audio.CommonStorage;
import app.scene.SceneHost;
import app.events.Dispatcher;
import action.ActorEffects;

public class BonusManager implements StatusListener, PiggyBankController {

	private static BonusManager instance;

	private BonusHost host;
	private boolean asked;
	private Stage stage;
	private SceneHost store;
	private float starScale;
	private Vector2 starFrom;
	private Vector2 starTo;
	private String askState = "notAsked";
	private final boolean availableByDefault;
	private final boolean readyByDefault;

	private BonusManager() {
		asked = false;
		availableByDefault = true;
		readyByDefault = true;
	}

	/**
	 * Created on the first call; after reset clears the static field, the next call builds a new
	 * manager with no host, store or stage.
	 */
	public static BonusManager getInstance() {
		if (instance == null) {
			instance = new BonusManager();
		}
		return instance;
	}

	public void refresh() {
		if (host != null) {
			host.refresh();
		}
	}

	public void postRunnable(Runnable runnable, String tag) {
		if (host != null) {
			Dispatcher.of(host).post(runnable, tag);
		}
	}

	public void setTimeout(long value) {
		if (host != null) {
			host.setTimeout(value);
		}
	}

	public boolean isPaused() {
		return (host != null) ? host.isPaused() : false;
	}

	public boolean isAvailable() {
		return true;
	}

	@Override
	public PurchaseItem findItem(String target) {
		return (host != null) ? host.findItem(target) : null;
	}

	@Override
	public void consumeItem(String target) {
		if (host != null) {
			host.selectTarget(target);
		}
	}

	public boolean isReady() {
		return true;
	}

	@Override
	public List getItems() {
		return (host != null) ? host.listEntries() : null;
	}

	@Override
	public void requestVideo(RunnableHolder runnable, String tag) {
		if (host != null) {
			host.dispatch(runnable, tag);
		}
	}

	@Override
	public void onEvent(String sku, int count) {
		if (sku == null) {
			return;
		}
		SceneHost store = getStore();
		if (store == null) {
			return;
		}
		// Multiplies the coin value of the SKU by count: a SKU worth 25 coins bought twice gives
		// 50, which becomes a 50-gem reward and min(50, 10) = 10 stars. A zero or negative
		// product, as with count 0, gives no reward and falls through to the piggy-bank check.
		int amount = PurchaseFormatter.coinsForSku(sku) * count;
		if (amount > 0) {
			RewardIcon reward = new RewardIcon();
			reward.setCollected(false);
			reward.setRewardType(ItemKind.Gem);
			reward.setAmount(amount);
			store.addReward(reward);
			int starCount = Math.min(amount, 10);
			ActorEffects.spawnSprites(stage, starScale, starFrom, starTo, starCount, 1f, 2f, "bonus_star2");
		} else if ("piggy_bank".equals(sku)) {
			// When the screen host exposes a toggle, enabling it is the only action taken;
			// otherwise the piggy bank is closed and reopened with the stored pig-coin count.
			ScreenHost screenHost = store.getScreenHost();
			if (screenHost != null) {
				Toggleable toggle = screenHost.getToggle();
				if (toggle != null) {
					toggle.setEnabled(true);
					return;
				}
			}
			int pigCoins = CommonStorage.getInstance().getPigCoins();
			store.closePiggyBank();
			store.openPiggyBank(pigCoins);
		}
	}

	public void setQuota(int value) {
		if (host != null) {
			host.setQuota(value);
		}
	}

	public boolean isEnabled() {
		return (host != null) ? host.isEnabled() : true;
	}

	@Override
	public void showDialog(String tag) {
		if (host != null) {
			Dispatcher.of(host).post(null, tag);
		}
	}

	@Override
	public void onMessage(String message) {
	}

	public void setLevel(int value) {
		if (host != null) {
			host.setLevel(value);
		}
	}

	@Override
	public void registerScreen(SceneHost store) {
		this.store = store;
	}

	public void reset() {
		host = null;
		instance = null;
	}

	/**
	 * Without a host, the limit falls back to 5 and the multiplier below falls back to 0.5.
	 */
	public int getLimit() {
		return (host != null) ? host.getLimit() : 5;
	}

	public double getMultiplier() {
		return (host != null) ? host.getMultiplier() : 0.5;
	}

	public SceneHost getStore() {
		return store;
	}

	public void setStarScale(float value) {
		this.starScale = value;
	}

	public void setStarPositions(Vector2 from, Vector2 to) {
		this.starFrom = from;
		this.starTo = to;
	}

	public void setAskState(String value) {
		// Null or empty input resets the state to notAsked.
		askState = value == null || value.length() == 0 ? "notAsked" : value;
	}

	public void setHost(BonusHost host) {
		this.host = host;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public boolean isActive() {
		return (host != null) ? host.isActive() : false;
	}
}
