/*
 * Runs a falling-number-block game on a Field5x7 board: it loads the layout, leaves board drawing
 * to a DropNumberBoardRenderer and board data to a DropNumberGame, and routes touches, buttons, ad
 * rewards and dialog results through handleAction as GameAction values. Outside hammer mode, board
 * input is only queued on the renderer; in hammer mode a column tap removes cells directly, and
 * refreshAfterDelete then runs a merge recheck. refreshUi is the common sync point: it rebuilds
 * cells, writes counters to views only when they change, and opens the revive dialog once the game
 * reports merged. Coins, progress toward coins and the two hammer charge counts are gameState
 * values, spent by the buy methods and added to by addCoins and rewarded ads. Dialog flags, hammer
 * mode and the tap-to-play overlay all feed isDialogShowing, and each show method checks it before
 * opening anything; the game is saved to SharedPreferences before pause and hammer dialogs and on
 * every stop.
 */
package dalmelix.karavan.sudoku.dropnumber;

import sudoku.dropnumber.actions.DropAction;
import sudoku.dropnumber.actions.DropSource;
import sudoku.dropnumber.actions.RecheckMergeAction;

import game.drop.CellView;
import game.drop.FieldSize;
import game.drop.GameAction;
import game.drop.GameStorage;
import game.drop.SoundPlayer;

import analytics.Analytics;

import app.ads.applovin.AdsManager;
import app.board.PlayTimer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import dalmelix.karavan.sudoku.ActivityExtendedTimer;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

/**
 * Implements ThemeDialog.ThemeListener so the theme dialog can report back: a dismissal restores
 * the screen and brings back the tap-to-play overlay, and a theme change rebuilds the whole view
 * tree through initViews.
 */
public class DropNumberActivity extends ActivityExtendedTimer implements ThemeDialog.ThemeListener {

    /**
     * True from startTimer until the 60-second coin countdown ends or is cancelled; it stops
     * startTimer from restarting a running countdown and is the only state in which
     * onVideoCoinClick does anything.
     */
    private boolean timerRunning;
    private ValueAnimator timerAnimator;
    private ValueAnimator progressAnimator;
    private boolean progressRunning;
    private View boxClosedView;
    private View boxOpenView;
    private View boxCoinView;
    private ValueAnimator boxCoinAnimator;
    private boolean boxCoinRunning;
    private TextView hammerTwoNumberText;
    private View hammerTwoDescriptionView;
    private View bottomButtonView;
    private View hammerOneImageView;
    private ImageView blocksToDeleteImage;
    private TextView blocksToDeleteText;
    /**
     * Value picked by checkBlockCombos through setHammerOneValue; onHammerOneButtonClick removes
     * every block holding it, and 0 means there is nothing to remove.
     */
    private int blocksToDeleteValue;
    private View hammerOneNumberBackground;
    private TextView hammerOneNumberText;
    private View hammerOneDescriptionView;
    private Drawable coinDrawable;
    /**
     * Created in onCreate and reported once in onDestroy as the session play time.
     */
    private PlayTimer sessionTimer;

    /**
     * Hammer mode and the tap-to-play overlay count as dialogs here too, so no show method and no
     * hammer button opens anything while the board waits for a hammer hit or for a tap to resume.
     */
    public boolean isDialogShowing() {
        return pauseDialogShown || reviveDialogShown || themeDialogShown || tapToPlayShown || hammerDialogShown || hammerModeActive;
    }

    private boolean pauseDialogShown;

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    private boolean inputEnabled = true;
    private TextView scoreText;
    /**
     * Shown-value cache: the update method writes to the view only when the new value differs from
     * the one stored here. initViews later resets it to Integer.MAX_VALUE.
     */
    private int shownScore = Integer.MIN_VALUE;
    private TextView recordText;
    private int shownRecord = Integer.MIN_VALUE;
    /**
     * Stored by setTouchColumn and passed by handleAction as the y argument of applyHammer, where
     * it is used as the row.
     */
    private int touchColumn;
    /**
     * Set by a hammer tap and consumed by the very next handleAction call.
     */
    private boolean ignoreAction;
    private View tapToPlayView;
    private View tapToPlayTextView;
    private TextView coinTopNumberText;
    /**
     * Set once initViews has loaded the layout; onThemeDismissed re-shows the banner only when it
     * is true.
     */
    private boolean contentLoaded;

    public Drawable getCoinDrawable() {
        return coinDrawable;
    }

    /**
     * 0: nothing, 1: hammer 1, 2: hammer 2.
     */
    public enum HammerMode {
        HAMMER_NONE,
        HAMMER_ONE,
        HAMMER_TWO
    }

    /**
     * Chooses which removal applyHammer performs; it only changes together with hammerModeActive,
     * in setHammerOneActive and setHammerTwoActive.
     */
    private HammerMode hammerMode = HammerMode.HAMMER_NONE;
    private boolean hammerModeActive;
    private boolean hammerDialogShown;
    /**
     * Receives the renderer's touch handler in refreshAfterDelete when a removal detaches it from
     * the renderer.
     */
    private DropNumberTouchHandler fallingBlock;

    public DropNumberBoardRenderer getController() {
        return controller;
    }

    private DropNumberBoardRenderer controller;
    private ViewDn dropView;
    private DropNumberGame gameState;
    private ProgressBar progressBar1;
    private TextView progressBar1Text;
    private View coin2View;
    private TextView coin2TextView;
    private ProgressBar progressBar2;
    private View coinVideoView;
    private TextView coinTimeText;

    /**
     * Returns before initViews has found the overlay, without touching tapToPlayShown. The overlay
     * is made non-clickable while hidden so it stops catching taps, and the text animation is
     * cleared on every call and reattached only when showing, so repeated calls never stack
     * animations.
     */
    public void setTapToPlayVisible(boolean visible) {
        if (tapToPlayView == null) {
            return;
        }
        tapToPlayShown = visible;
        tapToPlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tapToPlayView.setClickable(visible);
        if (tapToPlayTextView != null) {
            tapToPlayTextView.clearAnimation();
            if (visible) {
                // A fresh animation is loaded on each show; cancel and reset put it back at its
                // start before it is attached with reverse repeat.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.tap_to_play_text_animation);
                anim.cancel();
                anim.reset();
                anim.setRepeatMode(Animation.REVERSE);
                tapToPlayTextView.setAnimation(anim);
            }
        }
    }

    private boolean tapToPlayShown;

    private SoundPlayer soundPlayer;
    private SharedPreferences sharedPreferences;
    /**
     * Preferences file name shared by loadGame and saveGame, so both read and write the same
     * store.
     */
    private final String prefsName = "DropNumber";

    public void setGameState(DropNumberGame gameState) {
        this.gameState = gameState;
    }

    public DropNumberGame getGameState() {
        return gameState;
    }

    /**
     * Same cache scheme as shownScore; Integer.MAX_VALUE never equals a real counter, so the next
     * update always writes.
     */
    private int shownCoins = Integer.MAX_VALUE;
    private int shownProgress = Integer.MAX_VALUE;
    private int shownTimerValue = Integer.MAX_VALUE;
    /**
     * Last value written by the progress animator; startProgressAnimation resets it before every
     * run.
     */
    private int progressValue = Integer.MAX_VALUE;
    private int shownHammerTwoCount = Integer.MAX_VALUE;
    private int shownHammerOneCount = Integer.MAX_VALUE;

    /**
     * Saves the game before opening. The listener clears hammerDialogShown first so later dialogs
     * can open; a null view means the dialog closed without a choice and brings back the
     * tap-to-play overlay, and each button maps to its GameAction through handleAction.
     */
    public void showHammerOneDialog() {
        if (isDialogShowing()) {
            return;
        }
        hammerDialogShown = true;
        saveGame();
        DropNumberHammersOneDialog dialogFragment = new DropNumberHammersOneDialog();
        dialogFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hammerDialogShown = false;
                if (view == null) {
                    setTapToPlayVisible(true);
                    hideSystemUi();
                    return;
                }
                switch (view.getId()) {
                    case R.id.hammer100CoinButton:
                        handleAction(GameAction.HammerOne100ButtonClick);
                        hideSystemUi();
                        break;
                    case R.id.hammer250CoinButton:
                        handleAction(GameAction.HammerOne250ButtonClick);
                        hideSystemUi();
                        break;
                    case R.id.showAdButton:
                        handleAction(GameAction.HammerOneX1ButtonClick);
                        hideSystemUi();
                        break;
                    default:
                        break;
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "");
    }

    /**
     * Same flow as showHammerOneDialog, mapped to the HammerTwo actions and their charge count in
     * highestValue.
     */
    public void showHammerTwoDialog() {
        if (isDialogShowing()) {
            return;
        }
        hammerDialogShown = true;
        saveGame();
        DropNumberHammersTwoDialog dialogFragment = new DropNumberHammersTwoDialog();
        dialogFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hammerDialogShown = false;
                if (view == null) {
                    setTapToPlayVisible(true);
                    hideSystemUi();
                    return;
                }
                switch (view.getId()) {
                    case R.id.hammer100CoinButton:
                        handleAction(GameAction.HammerTwo100ButtonClick);
                        hideSystemUi();
                        break;
                    case R.id.hammer250CoinButton:
                        handleAction(GameAction.HammerTwo250ButtonClick);
                        hideSystemUi();
                        break;
                    case R.id.showAdButton:
                        handleAction(GameAction.HammerTwoX1ButtonClick);
                        hideSystemUi();
                        break;
                    default:
                        break;
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "");
    }

    /**
     * x is the fixed 1-based column of the TouchDownColumn case and y is the stored touchColumn;
     * with HAMMER_NONE the tap changes nothing.
     */
    private void applyHammer(int x, int y) {
        switch (hammerMode) {
            case HAMMER_NONE:
                break;
            case HAMMER_ONE:
                useHammerOne(x, y);
                break;
            case HAMMER_TWO:
                useHammerTwo(x, y);
                break;
        }
    }

    /**
     * Spends 100 of the coin balance held in previewValue for one hammer-two charge kept in
     * highestValue. With too few coins nothing changes, for example a balance of 80 stays 80, yet
     * the tap-to-play overlay is still shown because the purchase dialog has closed.
     */
    private void buyHammerTwo100() {
        int coins = gameState.getPreviewValue();
        if (coins >= 100) {
            gameState.setPreviewValue(coins - 100);
            gameState.setHighestValue(gameState.getHighestValue() + 1);
            refreshUi();
        }
        setTapToPlayVisible(true);
    }

    /**
     * Removes only the tapped cell, then leaves hammer mode and spends one charge. Taps on row 0,
     * outside the board or on an empty cell return early, so hammer mode stays on and the player
     * can tap again.
     */
    private void useHammerTwo(int x, int y) {
        // Set before any early return, so the lifting finger of this tap is dropped even when the
        // tap removed nothing.
        ignoreAction = true;
        if (y < 1) {
            return;
        }
        // Turns the 1-based column into a 0-based index: TouchDownColumn3 with touchColumn 4
        // targets cell (2, 4).
        int columnIndex = x - 1;
        if (!gameState.inBounds(columnIndex, y)) {
            return;
        }
        int value = gameState.cellValue(columnIndex, y);
        if (value == 0) {
            return;
        }
        // The cell is zeroed before the charge is spent, and refreshAfterDelete then lets the
        // merge recheck settle the board around the gap.
        gameState.setCellValue(columnIndex, y, 0);
        setHammerTwoActive(false);
        gameState.setHighestValue(gameState.getHighestValue() - 1);
        refreshUi();
        refreshAfterDelete();
    }

    /**
     * 250 coins buy three charges at once against one for 100; a balance of 300 becomes 50 and
     * highestValue rises by 3.
     */
    private void buyHammerTwo250() {
        int coins = gameState.getPreviewValue();
        if (coins >= 250) {
            gameState.setPreviewValue(coins - 250);
            gameState.setHighestValue(gameState.getHighestValue() + 3);
            refreshUi();
        }
        setTapToPlayVisible(true);
    }

    /**
     * Hammer-one charges are kept in topValue; price and the short-of-coins case follow
     * buyHammerTwo100.
     */
    private void buyHammerOne100() {
        int coins = gameState.getPreviewValue();
        if (coins >= 100) {
            gameState.setPreviewValue(coins - 100);
            gameState.setTopValue(gameState.getTopValue() + 1);
            refreshUi();
        }
        setTapToPlayVisible(true);
    }

    /**
     * Three hammer-one charges for 250 coins, with the same early-exit behavior as the 100-coin
     * purchase.
     */
    private void buyHammerOne250() {
        int coins = gameState.getPreviewValue();
        if (coins >= 250) {
            gameState.setPreviewValue(coins - 250);
            gameState.setTopValue(gameState.getTopValue() + 3);
            refreshUi();
        }
        setTapToPlayVisible(true);
    }

    /**
     * Reward path of the hammer-two rewarded ad: adds one charge at no coin cost and shows the
     * overlay so play resumes on a tap.
     */
    private void addHammerTwo() {
        gameState.setHighestValue(gameState.getHighestValue() + 1);
        refreshUi();
        setTapToPlayVisible(true);
    }

    /**
     * Removes the tapped cell and then every cell in rows 1 and up holding the same value, so
     * tapping a 4 clears all 4s on the board in one hit.
     */
    private void useHammerOne(int x, int y) {
        // Same ignoreAction rule as useHammerTwo: this tap's lifting finger is dropped even on an
        // early return.
        ignoreAction = true;
        if (y < 1) {
            return;
        }
        int columnIndex = x - 1;
        if (!gameState.inBounds(columnIndex, y)) {
            return;
        }
        // The value is read before the tapped cell is zeroed, because the sweep below matches
        // against it.
        int value = gameState.cellValue(columnIndex, y);
        if (value == 0) {
            return;
        }
        gameState.setCellValue(columnIndex, y, 0);
        int rows = gameState.getRows();
        int cols = gameState.getColumns();
        for (int row = 1; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int cellValue = gameState.cellValue(col, row);
                if (cellValue == value) {
                    gameState.setCellValue(col, row, 0);
                }
            }
        }
        setHammerOneActive(false);
        gameState.setTopValue(gameState.getTopValue() - 1);
        refreshUi();
        refreshAfterDelete();
    }

    /**
     * Same sweep as useHammerOne, but driven by the value chosen by checkBlockCombos instead of a
     * tap. A value of 0 returns before any charge is spent, and row 0 is never scanned, so a cell
     * there keeps its value.
     */
    private void removeBlocksOfValue(int value) {
        if (value == 0) {
            return;
        }
        int rows = gameState.getRows();
        int cols = gameState.getColumns();
        for (int row = 1; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int cellValue = gameState.cellValue(col, row);
                if (cellValue == value) {
                    gameState.setCellValue(col, row, 0);
                }
            }
        }
        // Spends one hammer-one charge; onHammerOneButtonClick only calls this method when
        // topValue is above 0.
        gameState.setTopValue(gameState.getTopValue() - 1);
        refreshUi();
        refreshAfterDelete();
    }

    /**
     * Parks the renderer's moving block in fallingBlock and detaches it, and clears the game's
     * next block, so the RecheckMergeAction sourced FromBlocksDelete runs on the board alone right
     * after cells were zeroed.
     */
    private void refreshAfterDelete() {
        setFallingBlock(controller.getTouchHandler());
        controller.setTouchHandler(null);
        gameState.setNextBlock(null);
        DropAction action = new RecheckMergeAction(DropSource.FromBlocksDelete);
        action.perform(this);
        invalidateView();
    }

    /**
     * Reward path of the hammer-one rewarded ad: one free charge, then the overlay so play resumes
     * on a tap.
     */
    private void addHammerOne() {
        gameState.setTopValue(gameState.getTopValue() + 1);
        refreshUi();
        setTapToPlayVisible(true);
    }

    public void setFallingBlock(DropNumberTouchHandler fallingBlock) {
        this.fallingBlock = fallingBlock;
    }

    public DropNumberTouchHandler getFallingBlock() {
        return fallingBlock;
    }

    /**
     * True between onSaveInstanceState and the next resume, restore or tap-to-play click;
     * showReviveDialog refuses to open in that window.
     */
    private boolean instanceSaved = false;
    /**
     * Stored by setPendingAction and run by triggerPendingAction; running it does not clear it.
     */
    private DropAction pendingAction;

    /**
     * Fills in best and current score when a game exists. reviveDialogShown is set only after show
     * succeeds, so a failed show leaves no flag behind to block later dialogs. A null view or any
     * button other than revive resets the game, may show an interstitial and brings back the
     * overlay; the revive button starts the rewarded ad instead.
     */
    public void showReviveDialog() {
        if (isDialogShowing() || instanceSaved) {
            return;
        }
        DropNumberReviveDialog reviveDialog = new DropNumberReviveDialog();
        DropNumberGame game = gameState;
        if (game != null) {
            reviveDialog.setBestScore(game.getBestScore());
            reviveDialog.setCurrentScore(gameState.getScore());
        }
        reviveDialog.setReviveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviveDialogShown = false;
                if (view == null) {
                    handleAction(GameAction.ResetButtonClick);
                    maybeShowInterstitial(AdsManager.RewardType.Revive.name());
                    hideSystemUi();
                    setTapToPlayVisible(true);
                    return;
                }
                switch (view.getId()) {
                    case R.id.reviveButton:
                        handleAction(GameAction.ReviveButtonClick);
                        hideSystemUi();
                        break;
                    default:
                        handleAction(GameAction.ResetButtonClick);
                        maybeShowInterstitial(AdsManager.RewardType.Revive.name());
                        hideSystemUi();
                        setTapToPlayVisible(true);
                        break;
                }
            }
        });
        // An exception from show is printed and leaves reviveDialogShown false, so the next
        // refreshUi on a merged game can try again.
        try {
            reviveDialog.show(getFragmentManager(), "");
            reviveDialogShown = true;
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Logs the analytics event only when the ad manager reports that it showed an interstitial for
     * this placement.
     */
    private void maybeShowInterstitial(String place) {
        if (AdsManager.getInstance(this).tryShowInterstitial(null, GamePrefs.GameType.DROP_NUMBERS.name(), place)) {
            Analytics.logEvent(this, "DROP_NUMBER_INTERSTITIAL");
        }
    }

    /**
     * Logs the click and gives the ad manager a Runnable that feeds HammerOneX1 back into
     * handleAction, which grants the charge through addHammerOne.
     */
    private void showHammerOneAd() {
        Analytics.logEvent(this, "DROP_NUMBER_HAMMER_ONE_X1_CLICK");
        Runnable hammerOneRunnable = new Runnable() {
            @Override
            public void run() {
                handleAction(GameAction.HammerOneX1);
            }
        };
        AdsManager.getInstance(this).showRewarded(null, hammerOneRunnable, GamePrefs.GameType.DROP_NUMBERS.name(), "HAMMER_1");
    }

    /**
     * queuedValue is the progress toward the next 100 coins. Reaching 100 moves 100 into the coin
     * balance, keeps the remainder and plays the progress-bar animation: 90 plus 20 gives 110, so
     * the balance gains 100 and progress becomes 10. The result is saved at once.
     */
    public void addCoins(int coins) {
        int count = gameState.getQueuedValue() + coins;
        if (count >= 100) {
            count -= 100;
            gameState.setPreviewValue(gameState.getPreviewValue() + 100);
            startProgressAnimation();
        }
        gameState.setQueuedValue(count);
        saveGame();
    }

    /**
     * Reward of the video-coins ad: 20 progress points, the same number initViews writes on the
     * coin label, followed by a refresh to show them.
     */
    public void addVideoCoins() {
        addCoins(20);
        refreshUi();
    }

    /**
     * The reward Runnable sends AddVideoCoins back through handleAction, so the coins are only
     * added once the ad manager runs it.
     */
    private void showVideoCoinsAd() {
        Analytics.logEvent(this, "DROP_NUMBER_VIDEO_COINS_CLICK");
        Runnable videoRewardRunnable = new Runnable() {
            @Override
            public void run() {
                handleAction(GameAction.AddVideoCoins);
            }
        };
        AdsManager.getInstance(this).showRewarded(null, videoRewardRunnable, GamePrefs.GameType.DROP_NUMBERS.name(), "COINS");
    }

    private void showHammerTwoAd() {
        Analytics.logEvent(this, "DROP_NUMBER_HAMMER_TWO_X1_CLICK");
        Runnable hammerTwoRunnable = new Runnable() {
            @Override
            public void run() {
                handleAction(GameAction.HammerTwoX1);
            }
        };
        AdsManager.getInstance(this).showRewarded(null, hammerTwoRunnable, GamePrefs.GameType.DROP_NUMBERS.name(), "HAMMER_2");
    }

    /**
     * On reward, Revive goes to reviveGame, which clears the board without calling startGame as
     * resetGame does.
     */
    private void showReviveAd() {
        Analytics.logEvent(this, "DROP_NUMBER_REVIVE_CLICK");
        Runnable reviveRunnable = new Runnable() {
            @Override
            public void run() {
                handleAction(GameAction.Revive);
            }
        };
        AdsManager.getInstance(this).showRewarded(null, reviveRunnable, GamePrefs.GameType.DROP_NUMBERS.name(), AdsManager.RewardType.Revive.name());
    }

    /**
     * Touch, swipe and drop actions are ignored while input is disabled. In hammer mode column
     * touches become hammer hits and swipes and drops are dropped; otherwise all of them are
     * queued on the renderer. Ad, dialog and purchase actions skip the input check, and actions
     * with no case, such as ContinueButtonClick, do nothing here.
     */
    public void handleAction(GameAction action) {
        // One-shot: the flag drops the hammer tap's lifting finger (DropBlock). The first action
        // clears it, since that finger-up is swallowed by the view while the board animates.
        if (ignoreAction) {
            ignoreAction = false;
            if (action == GameAction.DropBlock) {
                return;
            }
        }
        switch (action) {
            case TouchDownColumn1:
                if (isInputEnabled()) {
                    if (hammerModeActive) {
                        // The column number is fixed by the case, and the stored touchColumn
                        // supplies the row.
                        applyHammer(1, touchColumn);
                    } else {
                        // Only queued on the renderer; the board itself is not changed in this
                        // method.
                        controller.setPendingAction(GameAction.TouchDownColumn1);
                    }
                }
                break;
            case TouchDownColumn2:
                if (isInputEnabled()) {
                    if (hammerModeActive) {
                        applyHammer(2, touchColumn);
                    } else {
                        controller.setPendingAction(GameAction.TouchDownColumn2);
                    }
                }
                break;
            case TouchDownColumn3:
                if (isInputEnabled()) {
                    if (hammerModeActive) {
                        applyHammer(3, touchColumn);
                    } else {
                        controller.setPendingAction(GameAction.TouchDownColumn3);
                    }
                }
                break;
            case TouchDownColumn4:
                if (isInputEnabled()) {
                    if (hammerModeActive) {
                        applyHammer(4, touchColumn);
                    } else {
                        controller.setPendingAction(GameAction.TouchDownColumn4);
                    }
                }
                break;
            case TouchDownColumn5:
                if (isInputEnabled()) {
                    if (hammerModeActive) {
                        applyHammer(5, touchColumn);
                    } else {
                        controller.setPendingAction(GameAction.TouchDownColumn5);
                    }
                }
                break;
            case SwipeLeft:
                if (isInputEnabled() && !hammerModeActive) {
                    controller.setPendingAction(GameAction.SwipeLeft);
                }
                break;
            case SwipeRight:
                if (isInputEnabled() && !hammerModeActive) {
                    controller.setPendingAction(GameAction.SwipeRight);
                }
                break;
            case DropBlock:
                if (isInputEnabled() && !hammerModeActive) {
                    controller.setPendingAction(GameAction.DropBlock);
                }
                break;
            case AddVideoCoinsButtonClick:
                showVideoCoinsAd();
                break;
            case Revive:
                reviveGame();
                break;
            case ResetButtonClick:
                resetGame();
                break;
            case HomeButtonClick:
                finish();
                break;
            case ReviveButtonClick:
                showReviveAd();
                break;
            case HammerOne250ButtonClick:
                buyHammerOne250();
                break;
            case HammerTwo250ButtonClick:
                buyHammerTwo250();
                break;
            case AddVideoCoins:
                addVideoCoins();
                break;
            case ShowReviveDialog:
                showReviveDialog();
                break;
            case HammerOneX1ButtonClick:
                showHammerOneAd();
                break;
            case HammerOneX1:
                addHammerOne();
                break;
            case HammerTwoX1ButtonClick:
                showHammerTwoAd();
                break;
            case HammerTwoX1:
                addHammerTwo();
                break;
            case ShowPauseDialog:
                showPauseDialog();
                break;
            case ShowThemeDialog:
                showThemeDialog();
                break;
            case HammerOne100ButtonClick:
                buyHammerOne100();
                break;
            case HammerTwo100ButtonClick:
                buyHammerTwo100();
                break;
            default:
                break;
        }
    }

    public void setPendingAction(DropAction action) {
        pendingAction = action;
    }

    public void invalidateView() {
        dropView.invalidate();
    }

    /**
     * requestFeature has to run before any content view is set, so it comes before setupLayout,
     * which calls setContentView through initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GamePrefs.applyTheme(this);
        instanceSaved = false;
        paused = false;
        setupLayout();
        AdsManager.getInstance(this).showBanner();
        sessionTimer = new PlayTimer();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Clears instanceSaved so the revive dialog can open again, makes sure the sound player exists
     * and re-hides the system bars. After a pause or stop it puts up the tap-to-play overlay, so
     * play only resumes on a tap.
     */
    @Override
    protected void onResume() {
        super.onResume();

        instanceSaved = false;

        initAdHelper();
        hideSystemUi();

        if (paused) {
            setTapToPlayVisible(true);
        }

        AdsManager.getInstance(this).onResume();
    }

    /**
     * If the revive dialog was up when state was saved, the restored fragment is dismissed and a
     * fresh one is opened through showReviveDialog, which sets the scores and listener again. The
     * instanceof check is needed because every dialog here uses the same empty tag.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        instanceSaved = false;

        if (savedInstanceState.getBoolean("reviveDialogShown", false)) {
            Fragment restored = getFragmentManager().findFragmentByTag("");
            if (restored instanceof DropNumberReviveDialog) {
                ((DropNumberReviveDialog) restored).dismiss();
            }
            showReviveDialog();
        }
    }

    /**
     * Marks state as saved so no dialog is shown until resume, and records whether the revive
     * dialog must be rebuilt on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceSaved = true;
        outState.putBoolean("reviveDialogShown", reviveDialogShown);
    }

    /**
     * Creates and loads the SoundPlayer only when none exists; releaseAdHelper nulls the field, so
     * a later call would build and load a new one.
     */
    private void initAdHelper() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
            soundPlayer.load(this);
        }
    }

    /**
     * Sets full screen with immersive sticky, low profile and hidden navigation; applied on
     * resume, after dialogs close and after theme dismissal.
     */
    private void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Reads a saved game from the DropNumber preferences and installs it with
     * DropNumberGame.setInstance; the gameState field is not changed here. Returns false when
     * nothing was loaded.
     */
    public boolean loadGame() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        }
        GameStorage storage = new GameStorage();
        DropNumberGame game = storage.loadGame(sharedPreferences);
        if (game != null) {
            DropNumberGame.setInstance(game);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the current gameState; called before pause and hammer dialogs, after addCoins and in
     * onStop.
     */
    private void saveGame() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        }
        GameStorage storage = new GameStorage();
        storage.saveGame(sharedPreferences, gameState);
    }

    /**
     * Loads the views, then paints the root layout with the background drawable from GamePrefs
     * when the root exists.
     */
    public void setupLayout() {
        initViews();
        View root = findViewById(R.id.root_layout);
        if (root != null) {
            root.setBackground(GamePrefs.getBackgroundDrawable(this));
        }
    }

    /**
     * Runs from onCreate and again on every theme change, so all view references are re-found
     * after setContentView replaces them. Progress bar 1 gets a max of 100 to match the addCoins
     * threshold and bar 2 a max of 60 to match the countdown; the coin views follow timerRunning,
     * so a countdown in progress stays visible after a reload.
     */
    private void initViews() {
        contentLoaded = true;
        setContentView(R.layout.activity_dropnumber2);

        // The new views start blank, so the caches are reset to force the next refresh to write
        // every label.
        shownScore = Integer.MAX_VALUE;
        shownRecord = Integer.MAX_VALUE;
        shownCoins = Integer.MAX_VALUE;
        shownProgress = Integer.MAX_VALUE;
        shownHammerTwoCount = Integer.MAX_VALUE;
        shownHammerOneCount = Integer.MAX_VALUE;

        coinTopNumberText = findViewById(R.id.coinTopNumber);
        scoreText = findViewById(R.id.scoreNumber);
        recordText = findViewById(R.id.recordNumber);
        dropView = findViewById(R.id.viewDropNumber);
        tapToPlayView = findViewById(R.id.tapToPlay);
        tapToPlayTextView = findViewById(R.id.tapToPlayText);

        progressBar1 = findViewById(R.id.progressBar1);
        if (progressBar1 != null) {
            progressBar1.setMax(100);
        }

        progressBar1Text = findViewById(R.id.progressBar1Text);

        coin2View = findViewById(R.id.coin2);
        coin2TextView = findViewById(R.id.coin2Text);
        if (coin2TextView != null) {
            coin2TextView.setText(String.valueOf(20));
        }

        progressBar2 = findViewById(R.id.progressBar2);
        if (progressBar2 != null) {
            progressBar2.setMax(60);
        }

        coinVideoView = findViewById(R.id.coinVideo);
        coinTimeText = findViewById(R.id.coinTime);

        setCoinViewsVisible(timerRunning);

        boxClosedView = findViewById(R.id.box);
        boxOpenView = findViewById(R.id.boxOpen);
        setBoxOpen(false);
        boxCoinView = findViewById(R.id.boxCoin);
        if (boxCoinView != null) {
            boxCoinView.setVisibility(View.INVISIBLE);
        }

        hammerTwoNumberText = findViewById(R.id.hammerTwoNumber);
        hammerTwoDescriptionView = findViewById(R.id.hammerTwoDescription);

        bottomButtonView = findViewById(R.id.bottom_button2);
        hammerOneImageView = findViewById(R.id.hammerOneImage);

        blocksToDeleteImage = findViewById(R.id.blocksToDelete);
        blocksToDeleteText = findViewById(R.id.blocksToDeleteNumber);

        hammerOneNumberBackground = findViewById(R.id.hammerOneNumberBackground);
        hammerOneNumberText = findViewById(R.id.hammerOneNumber);

        hammerOneDescriptionView = findViewById(R.id.hammerOneDescription);

        // Loaded once and kept across layout reloads; spawnBlock puts it on locked blocks.
        if (coinDrawable == null) {
            coinDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_coin, null);
        }

        // Posted so it runs after the view is attached. The field binder runs first, then
        // refreshUi and spawnBlock, which use controller and gameState without null checks, so
        // both must be set by then.
        if (dropView != null) {
            dropView.post(new Runnable() {
                @Override
                public void run() {
                    runFieldIntro(dropView, FieldSize.Field5x7);
                    refreshUi();
                    spawnBlock();
                }
            });
        }
    }

    /**
     * Turns the game's current block into a moving cell on the renderer. With no current block it
     * does nothing, and once the game reports merged it only refreshes, which opens the revive
     * dialog instead of spawning.
     */
    public void spawnBlock() {
        DropNumberGame.DropNumberCell nextCell = gameState.getCurrentBlock();
        if (nextCell == null) {
            return;
        }

        if (gameState.isMerged()) {
            refreshUi();
            return;
        }

        int column = nextCell.getColumn();
        int row = nextCell.getRow();
        RectF rectF = new RectF();
        // The block's grid cell is zeroed; from here its value lives in the CellView and its touch
        // handler.
        gameState.setCellValue(column, row, 0);

        float originX = controller.getOriginX();
        float originY = controller.getOriginY();

        CellView cellView = controller.createCell(rectF, column, row, originX, originY, nextCell.getValue());
        DropNumberTouchHandler blockHandler = new DropNumberTouchHandler(this, cellView, column, row);
        blockHandler.setCurrentValue(column);
        // The end value is the last row index, for example 6 on a board with 7 rows.
        blockHandler.setCurrentEndValue(gameState.getRows() - 1);
        blockHandler.setAction(GameAction.MovingDown);

        // Locked blocks carry the coin drawable as their icon.
        if (nextCell.isLocked()) {
            blockHandler.setIcon(coinDrawable);
        }

        controller.updateBlock(blockHandler);
        controller.setTouchHandler(blockHandler);
        // The renderer is marked busy once the new handler is attached.
        controller.setBusy(true);

        refreshUi();
    }

    /**
     * Clears only the board and the renderer's blocks, without startGame, then spawns a new block
     * behind the tap-to-play overlay.
     */
    private void reviveGame() {
        gameState.clearBoard();
        controller.clearBlocks();
        controller.setEnabled(false);
        refreshUi();
        spawnBlock();
        setTapToPlayVisible(true);
    }

    private void releaseAdHelper() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = null;
    }

    /**
     * Accepts null; cancel stops the animator and end completes it.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
            animator.end();
        }
    }

    /**
     * Re-applies the current field size and starts a new game, then clears the renderer's blocks
     * and spawns the first block; callers show the overlay themselves.
     */
    private void resetGame() {
        gameState.setFieldSize(gameState.getFieldSize());
        gameState.startGame();
        controller.clearBlocks();
        controller.setEnabled(false);
        refreshUi();
        spawnBlock();
    }

    public void setController(DropNumberBoardRenderer controller) {
        this.controller = controller;
    }

    /**
     * Shrinks the box coin from full size to nothing over one second (animated 100 to 0, divided
     * by 100 for the scale), showing the open box while it runs. The animator and its listeners
     * are built on the first call and reused; the flag is set before start so a second call
     * returns early even before onAnimationStart fires.
     */
    public void startBoxCoinAnimation() {
        if (boxCoinRunning || boxCoinView == null) {
            return;
        }
        if (boxCoinAnimator != null) {
            boxCoinAnimator.cancel();
            boxCoinAnimator.end();
        } else {
            boxCoinAnimator = ValueAnimator.ofInt(100, 0);
            boxCoinAnimator.setDuration(1000);
            boxCoinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    float scale = value / 100f;
                    boxCoinView.setScaleX(scale);
                    boxCoinView.setScaleY(scale);
                }
            });
            boxCoinAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    boxCoinRunning = true;
                    boxCoinView.setVisibility(View.VISIBLE);
                    setBoxOpen(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    boxCoinRunning = false;
                    boxCoinView.setVisibility(View.INVISIBLE);
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    boxCoinRunning = false;
                    boxCoinView.setVisibility(View.INVISIBLE);
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        boxCoinRunning = true;
        boxCoinAnimator.start();
    }

    /**
     * Counts the video-coin offer down from 60 to 0 over 60 seconds; setTimerValue filters
     * repeated values, so each second writes the views once. The coin views appear on start and
     * are hidden on end or cancel; the animator is built once and reused.
     */
    public void startTimer() {
        if (timerRunning) {
            return;
        }
        shownTimerValue = Integer.MAX_VALUE;
        if (timerAnimator != null) {
            timerAnimator.cancel();
            timerAnimator.end();
        } else {
            timerAnimator = ValueAnimator.ofInt(60, 0);
            timerAnimator.setDuration(60 * 1000);
            timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setTimerValue(value);
                }
            });
            timerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    timerRunning = true;
                    setTimerValue(60);
                    setCoinViewsVisible(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setTimerValue(0);
                    timerRunning = false;
                    setCoinViewsVisible(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    timerRunning = false;
                    setCoinViewsVisible(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Set before start, like boxCoinRunning, so an immediate second call returns early.
        timerRunning = true;
        timerAnimator.start();
    }

    /**
     * Drains progress bar 1 from 100 to 0 in one second after addCoins crosses 100. The animator
     * writes the bar directly and bypasses shownProgress, so on end the cache is reset and
     * refreshUi puts the bar and label back at the real progress value.
     */
    public void startProgressAnimation() {
        if (progressRunning) {
            return;
        }
        progressValue = Integer.MAX_VALUE;
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.end();
        } else {
            progressAnimator = ValueAnimator.ofInt(100, 0);
            progressAnimator.setDuration(1000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (value != progressValue) {
                        progressValue = value;
                    }
                    if (progressBar1 != null) {
                        progressBar1.setProgress(value);
                    }
                }
            });
            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    progressRunning = true;
                    setBoxOpen(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressRunning = false;
                    setBoxOpen(false);
                    shownProgress = Integer.MAX_VALUE;
                    refreshUi();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    progressRunning = false;
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        progressRunning = true;
        progressAnimator.start();
    }

    /**
     * For each column, scans rows 1 and up while tracking the largest value seen so far; the first
     * non-empty cell smaller than a value above it in the same column becomes the hammer-one
     * target. A column reading 0, 8, 4 from row 1 down picks 4. With no such cell anywhere the
     * hammer-one views are hidden.
     */
    public void checkBlockCombos() {
        int rows = gameState.getRows();
        int cols = gameState.getColumns();
        for (int col = 0; col < cols; col++) {
            int max = 0;
            for (int row = 1; row < rows; row++) {
                int cellValue = gameState.cellValue(col, row);
                max = Math.max(cellValue, max);
                if (cellValue > 0 && max > cellValue) {
                    setHammerOneValue(cellValue);
                    setHammerOneViewsVisible(true);
                    return;
                }
            }
        }
        setHammerOneViewsVisible(false);
    }

    /**
     * Writes the score label only when the score differs from the cached one.
     */
    public void updateScoreText() {
        if (scoreText == null) {
            return;
        }
        if (shownScore == gameState.getScore()) {
            return;
        }
        shownScore = gameState.getScore();
        scoreText.setText(String.valueOf(shownScore));
    }

    /**
     * Same cached write for the best score.
     */
    public void updateRecordText() {
        if (recordText == null) {
            return;
        }
        if (shownRecord == gameState.getBestScore()) {
            return;
        }
        shownRecord = gameState.getBestScore();
        recordText.setText(String.valueOf(shownRecord));
    }

    /**
     * Raises the best score to the current score before the record label is written, so a new best
     * shows at once: a score of 120 against a best of 100 sets the best to 120. previewValue feeds
     * the top coin counter, queuedValue the coin progress bar, and highestValue and topValue the
     * two hammer counts.
     */
    public void refreshUi() {
        controller.rebuildCells(gameState);
        int score = gameState.getScore();
        if (score > gameState.getBestScore()) {
            gameState.setBestScore(score);
        }

        int coins = gameState.getPreviewValue();
        setScoreValue(coins);

        updateScoreText();
        updateRecordText();

        int progressValue = gameState.getQueuedValue();
        setProgressBar1(progressValue, 100);

        int highest = gameState.getHighestValue();
        setHammerTwoCount(highest);

        int top = gameState.getTopValue();
        setHammerOneCount(top);

        checkBlockCombos();

        dropView.invalidate();

        // showReviveDialog checks isDialogShowing, so repeated refreshes of a merged game do not
        // stack revive dialogs.
        if (gameState.isMerged()) {
            handleAction(GameAction.ShowReviveDialog);
        }
    }

    /**
     * Plays the sound when the player is loaded and does nothing after it was released.
     */
    public void pauseAdHelper() {
        if (soundPlayer != null) {
            soundPlayer.play();
        }
    }

    /**
     * Sends the play time before the ad manager and sound player are torn down, then stops and
     * drops all three animators so their listeners no longer touch views.
     */
    @Override
    protected void onDestroy() {
        if (sessionTimer != null) {
            sessionTimer.sendPlayTime(this, "DROP_NUMBER_SESSION_TIME");
        }
        sessionTimer = null;
        AdsManager.getInstance(this).onDestroy();
        releaseAdHelper();
        cancelAnimator(timerAnimator);
        timerAnimator = null;
        cancelAnimator(progressAnimator);
        progressAnimator = null;
        cancelAnimator(boxCoinAnimator);
        boxCoinAnimator = null;
        super.onDestroy();
    }

    /**
     * Saves on every stop; paused makes the next onResume show the overlay.
     */
    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        saveGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        AdsManager.getInstance(this).onPause();
    }

    public void setInputEnabled(boolean value) {
        inputEnabled = value;
    }

    /**
     * Also clears instanceSaved, so the revive dialog can open again once the player has resumed.
     */
    public void onTapToPlayClick(View view) {
        instanceSaved = false;
        setTapToPlayVisible(false);
        invalidateView();
    }

    private boolean paused;

    private boolean reviveDialogShown;
    /**
     * Works only while the countdown runs; it stops the countdown and hides the offer before
     * starting the video-coins ad, so one countdown leads to at most one ad.
     */
    public void onVideoCoinClick(View view) {
        if (!timerRunning) {
            return;
        }
        if (timerAnimator != null) {
            timerAnimator.cancel();
            timerAnimator.end();
        }
        timerRunning = false;
        setCoinViewsVisible(false);
        handleAction(GameAction.AddVideoCoinsButtonClick);
    }

    public void onExitClick(View view) {
        handleAction(GameAction.HomeButtonClick);
    }

    public void onPauseClick(View view) {
        handleAction(GameAction.ShowPauseDialog);
    }

    /**
     * pauseDialogShown is cleared first so the palette button can open the theme dialog. Continue
     * and reset bring back the overlay, home finishes the activity, and a null view counts as
     * closing without a choice.
     */
    public void showPauseDialog() {
        if (isDialogShowing()) {
            return;
        }
        pauseDialogShown = true;

        saveGame();

        DropNumberPauseDialog dialogFragment = new DropNumberPauseDialog();
        dialogFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseDialogShown = false;
                if (view == null) {
                    setTapToPlayVisible(true);
                    hideSystemUi();
                    return;
                }
                switch (view.getId()) {
                    case R.id.continueButton:
                        handleAction(GameAction.ContinueButtonClick);
                        hideSystemUi();
                        setTapToPlayVisible(true);
                        break;
                    case R.id.resetButton:
                        handleAction(GameAction.ResetButtonClick);
                        hideSystemUi();
                        setTapToPlayVisible(true);
                        break;
                    case R.id.paletteButton:
                        handleAction(GameAction.ShowThemeDialog);
                        break;
                    case R.id.homeButton:
                        handleAction(GameAction.HomeButtonClick);
                        break;
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "");
    }

    /**
     * themeDialogShown stays set until onThemeDismissed clears it.
     */
    public void showThemeDialog() {
        if (isDialogShowing()) {
            return;
        }
        themeDialogShown = true;
        ThemeDialog themeDialog = new ThemeDialog();
        themeDialog.show(getFragmentManager(), "");
    }

    /**
     * Ignored while a hammer is armed, while the renderer is enabled, or while any dialog is open.
     * With charges it arms hammer-two mode so the next column tap removes one cell; with none it
     * opens the purchase dialog.
     */
    public void onHammerTwoButtonClick(View view) {
        if (hammerModeActive) {
            return;
        }
        if (controller.isEnabled()) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        if (gameState.getHighestValue() > 0) {
            setHammerTwoActive(true);
        } else {
            showHammerTwoDialog();
        }
    }

    /**
     * Unlike hammer two, a charge is spent right away on the value chosen by checkBlockCombos,
     * with no tap on the board; with no charges the purchase dialog opens.
     */
    public void onHammerOneButtonClick(View view) {
        if (hammerModeActive) {
            return;
        }
        if (controller.isEnabled()) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }

        if (gameState.getTopValue() > 0) {
            removeBlocksOfValue(blocksToDeleteValue);
        } else {
            showHammerOneDialog();
        }
    }

    /**
     * Shows or hides the whole video-coin offer as one group; views not found in the layout are
     * skipped.
     */
    public void setCoinViewsVisible(boolean visible) {
        int value = visible ? View.VISIBLE : View.INVISIBLE;
        if (coin2View != null) {
            coin2View.setVisibility(value);
        }
        if (coin2TextView != null) {
            coin2TextView.setVisibility(value);
        }
        if (progressBar2 != null) {
            progressBar2.setVisibility(value);
        }
        if (coinVideoView != null) {
            coinVideoView.setVisibility(value);
        }
        if (coinTimeText != null) {
            coinTimeText.setVisibility(value);
        }
    }

    /**
     * checkBlockCombos drives this, so the hammer-one group is only visible while there is a value
     * to remove.
     */
    public void setHammerOneViewsVisible(boolean visible) {
        int value = visible ? View.VISIBLE : View.INVISIBLE;
        if (bottomButtonView != null) {
            bottomButtonView.setVisibility(value);
        }
        if (hammerOneImageView != null) {
            hammerOneImageView.setVisibility(value);
        }
        if (blocksToDeleteImage != null) {
            blocksToDeleteImage.setVisibility(value);
        }
        if (blocksToDeleteText != null) {
            blocksToDeleteText.setVisibility(value);
        }
        if (hammerOneNumberBackground != null) {
            hammerOneNumberBackground.setVisibility(value);
        }
        if (hammerOneNumberText != null) {
            hammerOneNumberText.setVisibility(value);
        }
    }

    /**
     * Keeps the closed and open box images mutually exclusive.
     */
    public void setBoxOpen(boolean open) {
        if (boxClosedView != null) {
            boxClosedView.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        }
        if (boxOpenView != null) {
            boxOpenView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Before the views exist it returns without changing the mode. While active, hammer mode
     * counts as a dialog in isDialogShowing, blocking other dialogs until a hit ends it.
     */
    private void setHammerTwoActive(boolean active) {
        if (hammerTwoDescriptionView == null) {
            return;
        }

        hammerModeActive = active;
        hammerMode = active ? HammerMode.HAMMER_TWO : HammerMode.HAMMER_NONE;
        hammerTwoDescriptionView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    private void setHammerOneActive(boolean active) {
        if (hammerOneDescriptionView == null) {
            return;
        }

        hammerModeActive = active;
        hammerMode = active ? HammerMode.HAMMER_ONE : HammerMode.HAMMER_NONE;
        hammerOneDescriptionView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Tints the block icon with the renderer's color for the value so it matches the blocks on the
     * board; the tint is skipped while controller is null.
     */
    public void setHammerOneValue(int value) {
        blocksToDeleteValue = value;
        if (blocksToDeleteText != null) {
            blocksToDeleteText.setText(String.valueOf(value));
        }
        if (blocksToDeleteImage != null && controller != null) {
            blocksToDeleteImage.setColorFilter(controller.colorForValue(value));
        }
    }

    /**
     * Writes the top coin counter only when the balance changed.
     */
    public void setScoreValue(int value) {
        if (coinTopNumberText == null) {
            return;
        }
        if (value == shownCoins) {
            return;
        }
        shownCoins = value;
        coinTopNumberText.setText(String.valueOf(value));
    }

    /**
     * Also moves progress bar 2, whose max of 60 matches the countdown.
     */
    public void setTimerValue(int value) {
        if (value == shownTimerValue) {
            return;
        }
        shownTimerValue = value;
        if (coinTimeText != null) {
            coinTimeText.setText(String.valueOf(value));
        }
        if (progressBar2 != null) {
            progressBar2.setProgress(value);
        }
    }

    /**
     * The label reads value over max, for example 40/100.
     */
    public void setProgressBar1(int value, int maxValue) {
        if (value == shownProgress) {
            return;
        }
        shownProgress = value;
        if (progressBar1Text != null) {
            progressBar1Text.setText(value + "/" + maxValue);
        }
        if (progressBar1 != null) {
            progressBar1.setProgress(value);
        }
    }

    /**
     * A count of 0 or less shows the R.string.free text instead of a number; with no charges the
     * button opens the purchase dialog.
     */
    public void setHammerOneCount(int count) {
        if (hammerOneNumberText == null) {
            return;
        }
        if (count == shownHammerOneCount) {
            return;
        }
        shownHammerOneCount = count;
        if (count > 0) {
            hammerOneNumberText.setText(String.valueOf(count));
        } else {
            hammerOneNumberText.setText(R.string.free);
        }
    }

    /**
     * Same as setHammerOneCount, for the hammer-two label.
     */
    public void setHammerTwoCount(int count) {
        if (hammerTwoNumberText == null) {
            return;
        }
        if (count == shownHammerTwoCount) {
            return;
        }
        shownHammerTwoCount = count;
        if (count > 0) {
            hammerTwoNumberText.setText(String.valueOf(count));
        } else {
            hammerTwoNumberText.setText(R.string.free);
        }
    }

    /**
     * Binds the drop view to this activity at the given field size through a new
     * DropNumberFieldBinder.
     */
    private void runFieldIntro(ViewDn dropView, FieldSize fieldSize) {
        new DropNumberFieldBinder(DropNumberActivity.this, dropView, fieldSize)
                .bind();
    }

    public void setTouchColumn(int touchColumn) {
        this.touchColumn = touchColumn;
    }

    private boolean themeDialogShown;

    /**
     * Re-hides the bars, re-shows the banner once content is loaded, redraws and brings back the
     * tap-to-play overlay.
     */
    @Override
    public void onThemeDismissed() {
        themeDialogShown = false;
        hideSystemUi();
        if (contentLoaded) {
            AdsManager.getInstance(this).showBanner();
        }
        invalidateView();
        setTapToPlayVisible(true);
    }

    /**
     * Reloads the layout so the new theme applies; initViews then posts the field setup, refresh
     * and block spawn again.
     */
    @Override
    public void onThemeChanged() {
        initViews();
    }

    /**
     * Runs the stored action against this activity and leaves it stored, so a second call performs
     * it again.
     */
    public void triggerPendingAction() {
        DropAction action = pendingAction;
        if (action != null) {
            action.perform(this);
        }
    }

    /**
     * Plays a random sound when the player is loaded.
     */
    public void resumeAdHelper() {
        if (soundPlayer != null) {
            soundPlayer.playRandom();
        }
    }

    /**
     * Reads the two field line colors from the current theme, so calling it after a theme change
     * picks up the new palette; a null renderer is ignored.
     */
    public void applyFieldColors(DropNumberBoardRenderer controller) {
        if (controller == null) {
            return;
        }

        int oddColor = GamePrefs.resolveThemeAttr(this, R.attr.dropNFieldLine1);
        int evenColor = GamePrefs.resolveThemeAttr(this, R.attr.dropNFieldLine2);

        controller.setOddColor(oddColor);
        controller.setEvenColor(evenColor);
    }
}
