/*
 * Android activity that starts the libGDX game with fixed settings and acts as its bonus host and
 * reporter. It answers purchase queries through BillingManager, ad requests through AdsManager and
 * ad timing through AdTiming. onCreate hides the system bars, configures the game and starts it,
 * and onPause saves game and common storage. onResume and onStop toggle the shared resumed flag
 * that isPaused reads, and onDestroy releases ads and clears the billing grantor.
 */
package bravolia;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import cube.games.drop.block.allinone.AndroidApplicationExtendedTimer;

import analytics.AdTiming;
import analytics.Analytics;
import analytics.Analytics2;

import app.ads.applovin.AdsManager;
import app.audio.CommonStorage;
import app.core.BonusHost;
import app.core.BonusManager;
import app.core.GameApp;
import app.core.GameStorage;
import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.subscription.BillingManager;

import app.tracking.Dialog2;

import java.util.List;

public class AndroidLauncherTimer extends AndroidApplicationExtendedTimer implements BonusHost, Dialog2 {

	/**
	 * This flag is static, so every instance shares it: it is true after onCreate or onResume and
	 * false after onStop.
	 */
	public static boolean resumed;

	private long startTime;
	private boolean ready = false;
	/**
	 * Set only in onCreate, so getLimit counts its first minute from launch, not from later
	 * resumes.
	 */
	private long resumeTime;

	private void hideSystemUi() {
		//Do those things. Don't forget to do the same is onWindowFocusChanged.
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flags, flags);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
	}

    @Override
	public PurchaseItem findItem(String sku) {
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			return billingManager.getProductInfo(sku);
    }
		return null;
	}

    @Override
	public void selectTarget(String sku) {
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			billingManager.setGrantor(BonusManager.getInstance());
			billingManager.launchInAppPurchase(sku, this);
    }
  }

    @Override
	public List listEntries() {
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			return billingManager.getProductInfos();
    }
		return null;
	}

    @Override
	public void dispatch(RunnableHolder callbackReason, String placement) {
		AdsManager.getInstance(this)
				.showRewarded(null,
						callbackReason.getCallback(),
						GamePrefs.getGameTypeName(), AdsManager.RewardType.LINK_2248_ORIGINAL.name());
  }

	@Override
	public void setTimeout(long timeout) {
        Analytics2.reportCubeOpened(timeout);
	}

	@Override
	public double getMultiplier() {
		return AdTiming.getMultiplier();
	}

	@Override
	public boolean isEnabled() {
		return AdTiming.isEnabled();
	}

    @Override
	public void showInterstitial(Runnable callbackLeft, String placement, boolean left) {
		if (AdsManager.getInstance(this).showInterstitial(callbackLeft, GamePrefs.GameType.LINK_2248_ORIGINAL.name(), placement)) {
			Analytics.logEvent(this, Analytics.createEvent());
    }
  }

	@Override
	public boolean isAdFree() {
		return false;
	}

    @Override
	public boolean isInterstitialReady(boolean left) {
		return AdsManager.getInstance(this).isInterstitialReady();
	}

    @Override
	public void showInterstitial(Runnable callback, String placement) {
		if (AdsManager.getInstance(this).showInterstitial(callback, GamePrefs.GameType.LINK_2248_ORIGINAL.name(), placement)) {
			Analytics.logEvent(this, Analytics.createEvent());
    }
  }

	@Override
	public int getLimit() {
		// no limit is reported during the first minute after launch
		if (System.currentTimeMillis() - resumeTime < 60000) {
			return -1;
    }
		return (int)AdTiming.getLimit();
	}

	@Override
	public void setQuota(int timeLimitSec) {
	}

	@Override
	public void refresh() {
	}

	/** Paused from onStop until the next onResume. */
	@Override
	public boolean isPaused() {
		return !resumed;
	}

	@Override
	public boolean isActive() {
		return AdTiming.isActive();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		hideSystemUi();

        // Configure the app
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useWakelock = false;
		cfg.useImmersiveMode = true;
		cfg.hideStatusBar = true;
        cfg.numSamples = 2;

		GameApp.debugMode = getIntent().getBooleanExtra("DEMO_MODE", false);

		GameApp sample = new GameApp();
        sample.setBonusHost(this);
        sample.setReporter(this);
		startGame(sample, cfg);

		// Called only for its effect, and its return value is discarded.
		GameStorage.getInstance().isEnabled();

		resumed = true;
		startTime = System.currentTimeMillis();

		// The device volume keys then adjust the music stream.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);

		resumeTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        AdsManager.getInstance(this).onDestroy();

		// Each cleanup step swallows its own exception, so a failure in one doesn't skip the next.
		try {
			BillingManager billingManager = BillingManager.getInstance();
			if (billingManager != null) {
				billingManager.setGrantor(null);
			}
		} catch (Exception ex) {
		}

		try {
			reportEvent("launch_activity onDestroy");
		} catch (Exception ex) {
        }

	}

	@Override
	protected void onPause() {
		super.onPause();

		// State is saved on every pause in this order: static warm-up, game state, cache,
		// secondary model, then flushAll after all the writes. Common storage and the ads pause
		// follow.
		GameStorage.warmUp();
		GameStorage gameStorage = GameStorage.getInstance();
		gameStorage.saveGameState();
		gameStorage.warmUpCache();
		gameStorage.saveSecondaryModel();
		gameStorage.flushAll();

		CommonStorage.getInstance().save();

		AdsManager.getInstance(this).onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

        hideSystemUi();

        resumed = true;

	}

	@Override
	protected void onStop() {
		super.onStop();

		resumed = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, flags);
        getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
	}

	@Override
	public void setLevel(int level) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DetectTouchUtils.activityOnTouch("com.badlogic.gdx", ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void reportEvent(String category) {
	}

	@Override
	public void reportEvent(String category, String key) {
	}
	
}
