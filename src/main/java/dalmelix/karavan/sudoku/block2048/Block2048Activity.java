/*
 * Runs a 2048-style game screen: View2048 turns touches into PlayerAction values and passes them
 * to handleAction, which calls the GameEngine, redraws through the BoardView and opens the pause,
 * field-size, theme and revive dialogs. The engine and board view arrive through setGame and
 * setBoardField, and updateBoard and most actions dereference both, so they must be set before the
 * first redraw. Game state and the chosen field size live in one SharedPreferences file, which the
 * first method that needs it opens lazily. onStop saves both values. Ads, a sound player and a
 * session timer follow the activity lifecycle callbacks.
 */
package dalmelix.karavan.sudoku.block2048;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dalmelix.karavan.sudoku.ActivityExtendedTimer;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

import analytics.Analytics;

import app.ads.applovin.AdsManager;

import app.board.BoardView;
import app.board.FieldSize;
import app.board.GameEngine;
import app.board.GameScreenInitializer;
import app.board.GameStorage;
import app.board.PlayTimer;
import app.board.PlayerAction;
import app.board.SoundPlayer;

public class Block2048Activity extends ActivityExtendedTimer implements ThemeDialog.ThemeListener {
    /**
     * Name of the SharedPreferences file shared by loadFieldType, saveGameState, saveFieldType and
     * storeGame.
     */
    private final String             prefsName    = "2048";
    private       GameEngine         game;
    private       SharedPreferences  prefs;
    private       BoardView          gameField;
    private       View2048           gameView;
    private       SoundPlayer soundPlayer;
    private       PlayTimer          sessionTimer;
    /**
     * Each flag is set when its dialog is shown and cleared in that dialog's listener. Repeated
     * requests, such as updateBoard seeing game over again, therefore never stack a second pause
     * or revive dialog.
     */
    private       boolean            pauseDialogOpen;
    private       boolean            reviveDialogOpen;
    
    /**
     * Shows an interstitial tagged with the 2048 game type and the given placement. The analytics
     * event is logged only when AdsManager reports that an ad was shown.
     */
    private void showBlockInterstitial(String placement) {
        if (AdsManager.getInstance(this).showInterstitial(null, GamePrefs.GameType.NUMBER_2048.name(), placement)) {
            Analytics.logEvent(this, "BLOCK_INTERSTITIAL");
        }
    }
    
    private void showPauseDialog() {
        if (pauseDialogOpen) {
            return;
        }
        
        // The flag is set before the dialog is built. The listener clears it on every outcome,
        // including cancel, which the dialog reports as a null view.
        pauseDialogOpen = true;
        
        Block2048PauseDialog dlg = new Block2048PauseDialog();
        dlg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseDialogOpen = false;
                // A null view means the dialog was cancelled by back or an outside touch, so only
                // the full-screen flags are restored.
                if (view == null) {
                    setImmersiveMode();
                } else {
                    switch (view.getId()) {
                        case R.id.continueButton:
                            handleAction(PlayerAction.ContinueButtonClick);
                            setImmersiveMode();
                            break;
                        // Palette and field-size choices open another dialog, so immersive mode is
                        // left to that dialog's dismissal handling.
                        case R.id.paletteButton:
                            handleAction(PlayerAction.ShowThemeDialog);
                            break;
                        case R.id.resetButton:
                            handleAction(PlayerAction.ResetButtonClick);
                            setImmersiveMode();
                            break;
                        case R.id.fieldTypeButton:
                            handleAction(PlayerAction.ShowFieldTypeDialog);
                            break;
                        // Home finishes the activity, and saving then happens in onStop.
                        case R.id.homeButton:
                            handleAction(PlayerAction.HomeButtonClick);
                            break;
                    }
                }
            }
        });
        
        dlg.show(getFragmentManager(), "");
    }
    
    /**
     * Animated redraw, used after swipes so tile moves are shown. Resets, undo, revive and field
     * changes call updateBoard(false) instead.
     */
    private void refreshBoard() {
        updateBoard(true);
    }
    
    /**
     * Pushes engine state to the board view, then raises the stored record once the score has
     * passed it. With score 2048 and record 1500, setRecord(2048) runs and both labels show 2048.
     * Invalidation schedules View2048's onDraw, and a finished game opens the revive dialog, which
     * its guard keeps from opening twice.
     */
    private void updateBoard(boolean animated) {
        gameField.updateBoard(game, animated);
        int score = game.getScore();
        int record = game.getRecord();
        
        if (score > record) {
            game.setRecord(score);
            record = score;
        }
        
        gameField.setBestScore(record);
        gameField.setScore(score);
        
        gameView.invalidate();

        if (game.isGameOver()) {
            handleAction(PlayerAction.ShowReviveDialog);
        }
    }
    
    /**
     * Builds the screen for the given size through GameScreenInitializer, then reads the stored
     * game state into the engine via saveGameState.
     */
    private void setupField(View2048 view, FieldSize type) {
        new GameScreenInitializer(this, view, type).initGame();
        saveGameState();
    }
    
    /**
     * Re-applied after each dialog closes and on resume, because dialogs and system bars can bring
     * the status and navigation bars back.
     */
    private void setImmersiveMode() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    
    /**
     * The size is stored as a FieldSize ordinal, defaulting to Field4x4 when nothing is saved.
     * Reordering the enum constants would change which size a saved value selects.
     */
    private FieldSize loadFieldType() {
        if (prefs == null) {
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return FieldSize.values()[prefs.getInt("currentFieldType", FieldSize.Field4x4.ordinal())];
    }
    
    /**
     * Reads the stored game from the preferences into the current engine through GameStorage.load.
     * storeGame is the writing counterpart.
     */
    private void saveGameState() {
        if (prefs == null) {
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        new GameStorage().load(prefs, game);
    }
    
    /**
     * Creates and loads the sound player only when none exists; called from onResume. onDestroy
     * releases the player and sets it back to null.
     */
    private void initAdManager() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
            soundPlayer.load(this);
        }
    }
    
    /**
     * Logs the click and shows a rewarded ad. The board is restored only when AdsManager runs the
     * runnable passed to it, not directly here.
     */
    private void requestRevive() {
        Analytics.logEvent(this, "FIREBASE_BLOCK_2048_REVIVE_CLICK");
        Runnable reviveRunnable = new Runnable() {
            @Override
            public void run() {
                handleAction(PlayerAction.Revive);
            }
        };
        AdsManager.getInstance(this).showRewarded(null, reviveRunnable, GamePrefs.GameType.NUMBER_2048.name(), AdsManager.RewardType.Revive.name());
    }
    
    /**
     * Plays the put sound after each swipe. It does nothing before onResume has created the player
     * or after onDestroy has released it.
     */
    private void resumeAdManager() {
        if (soundPlayer != null) {
            soundPlayer.playPutSound();
        }
    }
    
    private void releaseAdManager() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = null;
    }
    
    /**
     * Clears the undo history and spawned-tile records, restarts at the current size and clears
     * the view's big-tile flag, then redraws without animation.
     */
    private void resetGame() {
        game.clearUndo();
        game.clearSpawned();
        game.setFieldSize(game.getSizeType());
        game.newGame();
        gameField.clearBigTileFlag();
        updateBoard(false);
    }
    
    /**
     * Restores the board from the engine's saved cells and redraws without animation. If the
     * restored board is still over, updateBoard opens the revive dialog again.
     */
    private void reviveGame() {
        game.restoreFromCells();
        updateBoard(false);
    }
    
    /**
     * commit writes synchronously, so the size is stored before onStop returns.
     */
    private void saveFieldType() {
        if (prefs == null) {
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentFieldType", game.getSizeType().ordinal());
        editor.commit();
    }
    
    /**
     * Writes the current engine state. It is called on stop and before a field-size switch, so the
     * running game is saved first.
     */
    private void storeGame() {
        if (prefs == null) {
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        
        new GameStorage().save(prefs, game);
    }
    
    /**
     * Unlike the pause and revive dialogs, this one has no open flag, so each ShowFieldTypeDialog
     * action shows a new dialog.
     */
    private void showFieldTypeDialog() {
        Field2048TypeDialog dlg = new Field2048TypeDialog();
        dlg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) {
                    setImmersiveMode();
                } else {
                    switch (view.getId()) {
                        case R.id.Field4x4:
                            handleAction(PlayerAction.Field4x4ButtonClick);
                            setImmersiveMode();
                            break;
                        case R.id.Field5x5:
                            handleAction(PlayerAction.Field5x5ButtonClick);
                            setImmersiveMode();
                            break;
                        case R.id.Field6x6:
                            handleAction(PlayerAction.Field6x6ButtonClick);
                            setImmersiveMode();
                            break;
                    }
                }
            }
        });
        dlg.show(getFragmentManager(), "");
    }
    
    /**
     * The scores are read when the dialog is built and do not change while it is open.
     */
    public void showReviveDialog() {
        if (reviveDialogOpen) {
            return;
        }
        
        reviveDialogOpen = true;
        
        Block2048ReviveDialog dlg = new Block2048ReviveDialog();
        dlg.setBestScore(game.getRecord());
        dlg.setCurrentScore(game.getScore());
        
        dlg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviveDialogOpen = false;
                // A null view comes from cancel or timer expiry. Both, like the cancel button
                // handled in default, start a new game and may show an interstitial.
                if (view == null) {
                    handleAction(PlayerAction.ResetButtonClick);
                    showBlockInterstitial(AdsManager.RewardType.Revive.name());
                    setImmersiveMode();
                } else {
                    switch (view.getId()) {
                        // Revive goes through the rewarded ad, and the board changes only when
                        // that callback dispatches Revive.
                        case R.id.reviveButton:
                            handleAction(PlayerAction.ReviveButtonClick);
                            setImmersiveMode();
                            break;
                        default:
                            handleAction(PlayerAction.ResetButtonClick);
                            showBlockInterstitial(AdsManager.RewardType.Revive.name());
                            setImmersiveMode();
                            break;
                    }
                }
            }
        });
        
        dlg.show(getFragmentManager(), "");
    }
    
    @Override
    public void onThemeDismissed() {
        setImmersiveMode();
    }
    
    /**
     * Recolors the board icons with the theme's primary color and redraws. Either view may still
     * be null if the theme changes before the screen is set up.
     */
    @Override
    public void onThemeChanged() {
        if (gameField != null) {
            int trueColor = GamePrefs.getPrimaryColor(this);
            gameField.setIconColor(trueColor);
            gameField.setPauseIconSize(trueColor);
            gameField.setHomeIconSize(trueColor);
            gameField.setUndoIconSize(trueColor);
        }
        if (gameView != null) {
            gameView.invalidate();
        }
    }
    
    /**
     * Single dispatcher for touches from View2048 and for dialog buttons. None, and any value
     * without a case, does nothing.
     */
    public void handleAction(PlayerAction action) {
        switch (action) {
            case ShowFieldTypeDialog:
                showFieldTypeDialog();
                break;
            case ReviveButtonClick:
                requestRevive();
                break;
            case Revive:
                reviveGame();
                break;
            case ShowReviveDialog:
                showReviveDialog();
                break;
            // Each size switch saves the running game, rebuilds the screen for the new size, loads
            // the stored state and redraws. The chosen size itself is persisted in onStop.
            case Field4x4ButtonClick:
                storeGame();
                setupField(gameView, FieldSize.Field4x4);
                updateBoard(false);
                break;
            case Field5x5ButtonClick:
                storeGame();
                setupField(gameView, FieldSize.Field5x5);
                updateBoard(false);
                break;
            case Field6x6ButtonClick:
                storeGame();
                setupField(gameView, FieldSize.Field6x6);
                updateBoard(false);
                break;
            case ResetButtonClick:
                resetGame();
                break;
            case Undo:
                game.undo();
                updateBoard(false);
                break;
            case ShowThemeDialog:
                ThemeDialog dlg = new ThemeDialog();
                dlg.show(getFragmentManager(), "");
                break;
            case HomeButtonClick:
                finish();
                break;
            // Each swipe redraws with animation first, then plays the sound.
            case SwipeLeft:
                game.swipeLeft();
                refreshBoard();
                resumeAdManager();
                break;
            case SwipeRight:
                game.swipeRight();
                refreshBoard();
                resumeAdManager();
                break;
            case SwipeUp:
                game.swipeUp();
                refreshBoard();
                resumeAdManager();
                break;
            case SwipeDown:
                game.swipeDown();
                refreshBoard();
                resumeAdManager();
                break;
            case ShowPauseDialog:
                showPauseDialog();
                break;
            case None:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GamePrefs.applyTheme(this);
        setContentView(R.layout.activity_block_2048);
        
        gameView = findViewById(R.id.view2048);
        
        // When the layout lacks the game view, field setup and the first draw are skipped, but the
        // timer, volume stream and banner are still set up.
        if (gameView != null) {
            final FieldSize type = loadFieldType();
            setupField(gameView, type);
            updateBoard(false);
        }
        
        // One timer per activity instance; its play time is reported once, in onDestroy.
        sessionTimer = new PlayTimer();
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdsManager.getInstance(this).showBanner();
    }
    
    @Override
    protected void onDestroy() {
        if (sessionTimer != null) {
            sessionTimer.sendPlayTime(this, "BLOCK_2048_SESSION_TIME");
        }
        sessionTimer = null;
        // Nulled so that any later access reopens the preferences file lazily.
        prefs = null;
        AdsManager.getInstance(this).onDestroy();
        releaseAdManager();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.getInstance(this).onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initAdManager();
        setImmersiveMode();
        GamePrefs.recordStartTime(this);
        AdsManager.getInstance(this).onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Persists the game, then the size, on every stop, which also covers leaving through the home
     * button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        storeGame();
        saveFieldType();
    }
    
    /**
     * Plays the move sound when a player exists.
     */
    public void pauseAdManager() {
        if (soundPlayer != null) {
            soundPlayer.playMoveSound();
        }
    }
    
    /**
     * Both setters must run before updateBoard or handleAction use the board view and engine.
     */
    public void setBoardField(BoardView boardField) {
        this.gameField = boardField;
    }
    
    public void setGame(GameEngine game) {
        this.game = game;
    }
}
