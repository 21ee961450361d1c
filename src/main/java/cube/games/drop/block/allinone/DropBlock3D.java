/*
 * Starts one of two libGDX game models, chosen from intent extras, and answers the game's
 * callbacks for purchases, ads, analytics and saved values. onCreate copies the figure style and
 * board mode into static config and derives the preference keys from them. It then builds a
 * Spinner or a GameApp from AdTiming values and the five resource palettes and hands it to
 * startGame. The static immersiveApplied and focusCount flags keep full-screen flags from being
 * reapplied until onStop resets them. Pause and resume are forwarded to AdsManager, and pause also
 * saves CommonStorage.
 */
package cube.games.drop.block.allinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.subscription.BillingManager;

import app.ads.applovin.AdsManager;
import app.audio.CommonStorage;
import app.game.DataStore;
import app.game.GameApp;
import app.game.GameCallbacks;
import app.game.GameConfig;
import app.game.RewardDispatcher;
import app.game.Spinner;
import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;

import analytics.AdTiming;
import analytics.Analytics;
import analytics.Analytics2;

import game.board.BaseGameLogic;

import app.stats.PlayerStats;
import app.settings.Settings;

import java.util.List;

public class DropBlock3D extends AndroidApplicationExtendedTimer
        implements GameCallbacks
{
    /**
     * Static, so it can be read without an instance; onCreate and onResume set it true, onStop
     * sets it false.
     */
    public static boolean  running;
    /**
     * Index i holds block2048Palette(i+1); both model types receive this same five-entry array.
     */
    private int[][] getPalettes() {
        final int TOTAL_PALETTES = 5;
        final int[][] palettes = new int[TOTAL_PALETTES][];
        final Resources res = getResources();
        palettes[0] = res.getIntArray(R.array.block2048Palette1);
        palettes[1] = res.getIntArray(R.array.block2048Palette2);
        palettes[2] = res.getIntArray(R.array.block2048Palette3);
        palettes[3] = res.getIntArray(R.array.block2048Palette4);
        palettes[4] = res.getIntArray(R.array.block2048Palette5);
        return palettes;
    }

    /**
     * Both are set to the same wall-clock millisecond value at the end of onCreate.
     */
    private long startTime;
    private long resumeTime;

    /**
     * Static and shared across instances; once true, hideSystemUi does nothing until onStop clears
     * it.
     */
    private static boolean immersiveApplied = false;
    /**
     * Counts focus changes since the last onStop; onWindowFocusChanged uses it to skip the first
     * one.
     */
    private static int focusCount = 0;
    private SharedPreferences prefs;
    /**
     * Opened lazily on first use from the private file allin2048GS and cached in prefs afterwards.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getSharedPreferences("allin2048GS",Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private void hideSystemUi() {
        if (immersiveApplied) return;
        immersiveApplied = true;
        getWindow().setFlags
                (
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        // IMMERSIVE_STICKY hides the bars again after the user swipes them into view.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public PurchaseItem findItem(String idx) {
        final BillingManager billingManager = BillingManager.getInstance();
        // When no BillingManager instance exists, the lookup returns null instead of product info.
        if (billingManager != null) {
            return billingManager.getProductInfo(idx);
        }
        return null;
    }

    @Override
    public void consumeItem(String idx) {
        final BillingManager billingManager = BillingManager.getInstance();
        if (billingManager != null) {
            // The grantor is set before every launch so the purchase result goes to
            // RewardDispatcher; onDestroy clears it.
            billingManager.setGrantor(RewardDispatcher.getInstance());
            billingManager.launchInAppPurchase(idx, this);
        }
    }

    @Override
    public List getItems() {
        final BillingManager billingManager = BillingManager.getInstance();

        if (billingManager != null) {
            return billingManager.getProductInfos();
        }
        return null;
    }

    @Override
    public void requestVideo(RunnableHolder callbacks, String type)
    {
        AdsManager manager = AdsManager.getInstance(this);
        // The type argument is ignored; the reward type is always CHAIN_CUBE_3D, and the first
        // argument is passed as null.
        manager.showRewarded(null, callbacks.getCallback(), GamePrefs.getGameTypeName(), AdsManager.RewardType.CHAIN_CUBE_3D.name());
    }

    @Override
    public void forwardEvent(String field, int value)
    {
        final SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(field, value);
        // apply commits to memory at once and writes to disk in the background, so this call does
        // not block the game thread.
        editor.apply();
    }

    @Override
    public void onTimeUpdate(long newTime)
    {
        Analytics2.reportCubeOpened(newTime);
    }

    @Override
    public void showInterstitial(Runnable callbacks, String type, boolean exitDialog) {
        AdsManager manager = AdsManager.getInstance(this);
        // The analytics event is logged only when AdsManager reports that an ad was actually
        // shown; exitDialog does not change these steps.
        if (manager.showInterstitial(callbacks, GamePrefs.GameType.CHAIN_CUBE_3D.name(), type)) {
            Analytics.logInterstitialShown(this, Analytics.getAdParams());
        }
    }

    @Override
    public boolean isInterstitialReady(boolean presentation) {
        final AdsManager manager = AdsManager.getInstance(this);
        // The presentation flag does not affect the answer, which comes from AdsManager alone.
        return manager.isInterstitialReady();
    }

    @Override
    public void showInterstitial(Runnable callbacks, String type) {
        AdsManager manager = AdsManager.getInstance(this);
        if (manager.showInterstitial(callbacks, GamePrefs.GameType.CHAIN_CUBE_3D.name(), type)) {
            Analytics.logInterstitialShown(this, Analytics.getAdParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent origin = getIntent();
        if (origin != null) {
            // Both results are discarded; the calls only make sure these singletons exist before
            // the config is read.
            PlayerStats.getInstance();
            Settings.getInstance();
            GameConfig.FigureStyle defaultStyle = GameConfig.FigureStyle.WOODEN_ONE;
            // The extra holds an enum ordinal; a missing extra gives WOODEN_ONE, and an ordinal
            // outside values() throws ArrayIndexOutOfBoundsException.
            final int figureStyleOrd = origin.getIntExtra("WOOD_BOX_TEXTURES", defaultStyle.ordinal());
            GameConfig.figureStyle = GameConfig.FigureStyle.values()[figureStyleOrd];
            // If the extra is missing, the mode defaults to Block3D; a null intent leaves mode at
            // its previous static value.
            final int boardModeOrd = origin.getIntExtra("DROP_BLOCK_3D", BaseGameLogic.BoardMode.Block3D.ordinal());
            BaseGameLogic.mode = BaseGameLogic.BoardMode.values()[boardModeOrd]; // indicate initial board mode
            // Both wooden styles turn sound effects on and use the base keys; every other style
            // turns them off and uses the Color keys.
            if ((GameConfig.figureStyle == defaultStyle) || (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO)) {
                GameConfig.sfxOn = true;
                DataStore.soundKey = "sound2048";
                DataStore.vibroKey = "vibro2048";
                DataStore.modelKey = "allin2048model";
            } else {
                GameConfig.sfxOn = false;
                DataStore.soundKey = "sound2048Color";
                DataStore.vibroKey = "vibro2048Color";
                DataStore.modelKey = "allin2048modelColor";
            }
            // Example: a non-wooden style in DropBlock3D mode gives soundKey
            // "sound2048ColorDropBlock3D", so each style and mode keeps separate saved settings.
            if (BaseGameLogic.BoardMode.DropBlock3D == BaseGameLogic.mode) {
                DataStore.soundKey += "DropBlock3D";
                DataStore.vibroKey += "DropBlock3D";
                DataStore.modelKey += "DropBlock3D";
            }
            GameApp.debugEnabled = origin.getBooleanExtra("DEMO_MODE", false);
            // The DEMO_MODE flag, false when absent, is mirrored into Spinner so both models see
            // the same debug state.
            Spinner.debugBuild = GameApp.debugEnabled;
        }
        // Sets immersiveApplied, so a later onResume is a no-op until onStop.
        hideSystemUi();
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useWakelock = false;
        // Requests 2x multisample anti-aliasing for the GL surface.
        config.numSamples = 2;
        config.useImmersiveMode = true;
        // Create the app model
        if (BaseGameLogic.mode == BaseGameLogic.BoardMode.DropBlock3D) {
            Spinner gameModel = new Spinner();
            gameModel.setMode((int) AdTiming.getMode());
            gameModel.setDebug(AdTiming.isDebug());
            // Only powers of two are possible; for example, exponent 3 gives 8, and the int cast
            // truncates Math.pow's double.
            gameModel.setCacheSize((int) Math.pow(2, AdTiming.getSizeExponent()));
            gameModel.setShowFps(AdTiming.isShowFps());
            gameModel.setShaderParams(AdTiming.getShaderParams());
            // Registering this activity lets the model reach the purchase, ad and analytics
            // methods above.
            gameModel.registerActor(this);
            gameModel.applyBoard(getPalettes());
            startGame(gameModel, config);
        } else {
            GameApp gameModel = new GameApp();
            gameModel.setStartIndex((int) AdTiming.getMode());
            gameModel.setMusicEnabled(AdTiming.isDebug());
            gameModel.setFadeAlpha((int) Math.pow(2, AdTiming.getSizeExponent()));
            gameModel.setFxEnabled(AdTiming.isShowFps());
            gameModel.setInsets(AdTiming.getShaderParams());
            gameModel.registerCallbacks(this);
            gameModel.applyFrameTable(getPalettes());
            startGame(gameModel, config);
        }
        running = true;
        startTime = System.currentTimeMillis();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdsManager instance = AdsManager.getInstance(this);
        instance.onDestroy();
        // Any exception from clearing the grantor is swallowed so destruction completes.
        try {
            final BillingManager billingManager = BillingManager.getInstance();
            if (billingManager != null) {
                billingManager.setGrantor(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager instance = AdsManager.getInstance(this);
        instance.onPause();
        // Data is saved on every pause, because the activity may be killed without reaching
        // onDestroy.
        CommonStorage.getInstance().save();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The system UI is hidden again only after an onStop has reset immersiveApplied.
        hideSystemUi();
        running = true;
        AdsManager instance = AdsManager.getInstance(this);
        instance.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
        // Resetting both flags lets the next start hide the system UI again and skip its first
        // focus change.
        immersiveApplied = false;
        focusCount = 0;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: after a start, the first call raises focusCount to 1 and returns; the second
        // and later calls reapply the flags whether focus was gained or lost.
        if (++focusCount <= 1) return;
        getWindow().setFlags
                (
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same touch reporting as the parent class, repeated so touches are reported once before
        // super dispatches.
        DetectTouchUtils.activityOnTouch("com.badlogic.gdx", ev);
        return super.dispatchTouchEvent(ev);
    }

}
