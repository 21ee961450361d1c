/*
 * Runs one Sudoku game screen: it loads a SudokuGame from PuzzleDao by id and mode, or restores it
 * from saved instance state, binds it to SudokuBoardView, and routes number pad, pencil, erase,
 * hint, undo and menu input into the game. Cell selection from the board sets selectedCell, which
 * enterNumber, applyHint and onEraseClick then act on; editMode chooses between placing values and
 * toggling notes, and a long-pressed number (shiftNumber) is entered into each cell selected
 * afterwards. Each placed value passes through checkMove, which either records the move or counts
 * a mistake and may open MistakeAdDialog. A TimerRefresh ticks each second to redraw the time and
 * run the idle and hint checks, onPause and saveAndPause write the game back, and on completion
 * the game listener updates Stats and hands a result intent to the board's win screen.
 */
package app.sudoku.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import app.ads.applovin.AdsManager;
import analytics.AdTiming;
import analytics.Analytics;
import analytics.ButtonTint;
import analytics.Analytics2;
import audio.SoundManager;
import database.PuzzleDao;
import dalmelix.karavan.sudoku.ActivityExtendedTimer;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.StartActivity;
import dalmelix.karavan.sudoku.dialogs.HintsDialog;
import dalmelix.karavan.sudoku.dialogs.MistakeAdDialog;
import dalmelix.karavan.sudoku.dialogs.NumberSureDialog;
import dalmelix.karavan.sudoku.dialogs.PauseDialog;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;
import dalmelix.karavan.sudoku.gles.WinActivity;
import dalmelix.karavan.sudoku.subscription.SubscriptionStore;
import game.BoardCell;
import game.PuzzleCodec;
import game.SudokuGame;
import game.SudokuGame.GameListener;
import game.SudokuGame.GameMode;
import game.ValueSets;
import stats.Stats;
import subscription.ActivityChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the board's selection and tap listener, the theme dialog's listener and the number
 * confirmation dialog's listener, and receives long presses from all nine number buttons, so most
 * user input arrives through callbacks on this one object.
 */
public class SudokuPlayActivity extends ActivityExtendedTimer implements SudokuBoardView.CellSelectionListener,
        SudokuBoardView.CellTapListener, ThemeDialog.ThemeListener, NumberSureDialog.NumberConfirmListener,
        View.OnLongClickListener {
    private TextView scoreView;
    private TextView scoreMultiplierView;
    private TextView timeLabel;
    private ViewGroup overlayContainer;
    private ViewGroup rootLayout;
    /**
     * Created by setContentView in initViews, so it is replaced whenever the theme changes and
     * must be rebound to the game and listeners afterwards, as onThemeChanged does.
     */
    private SudokuBoardView boardView;
    /**
     * The cell the board last reported as selected; null until a selection arrives or onCreate
     * focuses the board's last cell. Every value, note, hint and erase action targets it.
     */
    private BoardCell selectedCell;

    private PuzzleDao gameRepository;
    private SudokuGame game;
    /**
     * Read from the "sudoku_id" intent extra only on a fresh start; it stays 0 after a restore
     * from saved state, yet it is still passed to setContinueState on completion and exit.
     */
    private long sudokuId;
    private HelpDialogHelper helpHelper;
    private boolean showTime = true;
    private boolean moveRightAfterInput;
    private GameMode gameType;
    private Handler handler;
    private Vibrator vibrator;


    /**
     * Static, so it outlives the activity instance: onHintClick stores the cell here before an ad,
     * and onCreate applies a hint to it 200 ms after a recreated activity has set up the board. A
     * fresh launch without saved state clears it.
     */
    private static BoardCell pendingHintCell;
    /**
     * Holds the reward callback handed to AdsManager; it is replaced on each hint or add-hint
     * request and set to null once a free hint has run directly.
     */
    private Runnable pendingHintAction;
    private TimerRefresh timerRefresh;
    private final TimeFormatter timeFormatter = new TimeFormatter();

    /**
     * Set true in onCreate; it gates the time label's visibility in onResume and the delayed
     * window flag change in onWindowFocusChanged.
     */
    private boolean resumeReady;
    /**
     * Taken from the "sudoku_continue" extra in onStart; when false, showHintDialogIfNeeded never
     * offers the hints dialog.
     */
    private boolean continueGame;
    /**
     * Optional "calendar_day" extra, forwarded to WinActivity only when it is non-empty.
     */
    private String calendarDay;

    /**
     * Refreshed from preferences in onResume; the fill-in-notes menu item is only added, enabled
     * or disabled while it is true.
     */
    private boolean fillInNotesEnabled = false;
    /**
     * Maps each number 1 to 9 to whether the selected cell currently holds it as a note;
     * refreshNoteColors rebuilds it before tinting.
     */
    private SparseArray noteStates;

    /**
     * 0 places values and 1 edits notes, as enterNumber and updatePenIcon treat them;
     * onPencilClick toggles it and it survives recreation under the "mEditMode" key.
     */
    private int editMode = 0;
    /**
     * The number chosen by a long press, or 0 when none is chosen; while it is nonzero, selecting
     * a cell enters it there and a normal number tap cancels it instead of entering a value.
     */
    private int shiftNumber = 0;

    /**
     * Keys 1 to 9 map to a NumberButtonHolder for each pad button; because the keys are inserted
     * in order, position i always holds number i + 1, which selectShiftNumber and
     * refreshNoteColors rely on.
     */
    private SparseArray numberButtons;
    private View autoCompleteButton;
    private boolean idleWarningShown;
    private boolean hintDialogShown;
    /**
     * Uptime in milliseconds from which the hint dialog delay is measured; resetHintTimer may set
     * it in the future, making the elapsed time negative until then.
     */
    private long hintTimerStart;
    private SoundManager soundManager;

    // Index 0 is never read; numbers 1..9 map to their remaining-count labels.
    private final int[] numberButtonIds = { R.id.unsolvedNumber1, R.id.unsolvedNumber1,
            R.id.unsolvedNumber2, R.id.unsolvedNumber3, R.id.unsolvedNumber4,
            R.id.unsolvedNumber5, R.id.unsolvedNumber6, R.id.unsolvedNumber7,
            R.id.unsolvedNumber8, R.id.unsolvedNumber9 };

    /**
     * Lazily filled by getNumberButtonView with the count labels of the current layout; it is
     * cleared in initViews and onDestroy because a new content view makes the cached views stale.
     */
    private final Map buttonViewCache = new HashMap();

    /**
     * Read once in onCreate from GamePrefs; when true the pad shows how many of each number remain
     * to be placed.
     */
    private boolean simplifiedNumpad = false;
    private int mistakeCount = 0;
    /**
     * Together with shortIdleTimeout this sets the idle threshold in checkIdleTimeout: 5 units of
     * 60 000 ms, or of 5000 ms in short mode.
     */
    private int idleMinutes = 5;
    private boolean shortIdleTimeout = false;
    /**
     * autoCompleteVisible keeps the button shown across layout rebuilds, and autoCompleteUsed
     * stops updateAutoCompleteVisibility from offering it again once it has been pressed.
     */
    private boolean autoCompleteVisible = false;
    private boolean autoCompleteUsed = false;
    /**
     * Layout resource for setContentView; onCreate sets it before the first initViews call, and
     * initViews reuses it on each theme change.
     */
    int layoutRes;

    /**
     * Returns the remaining-count label for a number 1 to 9, looking it up once per layout and
     * caching it; a number outside 0 to 9 would index past numberButtonIds.
     */
    private TextView getNumberButtonView(int number) {
        TextView view = (TextView) buttonViewCache.get(number);
        if (view == null) {
            view = findViewById(numberButtonIds[number]);
            buttonViewCache.put(number, view);
        }
        return view;
    }

    /**
     * Hides the shift marker on every button; the early return skips the loop when no shift number
     * is set, so repeated calls cost nothing.
     */
    private void clearShiftNumber() {
        if (shiftNumber == 0) {
            return;
        }

        shiftNumber = 0;
        for (int i = 0; i < numberButtons.size(); i++) {
            int key = numberButtons.keyAt(i);
            NumberButtonHolder holder = (NumberButtonHolder) numberButtons.get(key);
            holder.hideShift();
        }
    }

    /**
     * Creates and loads the SoundManager on the first onResume after creation or after
     * releaseSessionTimer; the playback helpers below do nothing while it is null.
     */
    private void ensureSessionTimer() {
        if (soundManager == null) {
            soundManager = new SoundManager();
            soundManager.load(this);
        }
    }

    /**
     * Places or notes a number in the selected cell depending on editMode, and does nothing when
     * no cell is selected.
     */
    private void enterNumber(int number) {
        BoardCell targetCell = selectedCell;
        if (targetCell == null) {
            return;
        }

        switch (editMode) {
        case 0:
            // In value mode 0 is accepted as well, which clears the cell through setCellValue.
            if (number >= 0 && number <= 9) {
                int existingValue = targetCell.getValue();
                // A cell that already holds a value counted as correct asks for confirmation
                // through NumberSureDialog before being overwritten; the dialog answers through
                // onNumberConfirmed. The check uses the cell's current value, not the new number.
                if (existingValue != 0 && targetCell.isEditable() && game.isCheckingMistakes()
                        && game.isValidPlacement(targetCell.getRow(), targetCell.getCol(), targetCell.getValue())) {
                    NumberSureDialog confirmDialog = new NumberSureDialog();
                    confirmDialog.setNumberTarget(targetCell, number);
                    confirmDialog.show(getFragmentManager(), "dlg1");
                } else {
                    setCellValue(targetCell, number);
                    resumeSessionTimer();
                    // After five minutes of play (300 000 ms) each placed value may trigger an
                    // interstitial; when one is shown the game is saved and paused, and
                    // resetIdleTimer resumes it when the ad's callback runs.
                    if (game.getElapsedMillis() > 300000L) {
                        Runnable resetIdleTask = new Runnable() {
                            @Override
                            public void run() {
                                SudokuPlayActivity.this.resetIdleTimer();
                            }
                        };
                        if (AdsManager.getInstance(this).tryShowInterstitial(resetIdleTask,
                                GamePrefs.getGameTypeName(), "SUDOKU_PLAY_NUMBER")) {
                            saveAndPause();
                        }
                    }
                }
            }
            break;
        case 1:
            // In note mode 0 clears every note of the cell, whatever its value.
            if (number == 0) {
                game.setNotes(targetCell, ValueSets.EMPTY);
                refreshNoteColors();
            } else if (number > 0 && number <= 9) {
                int currentValue = targetCell.getValue();
                // Notes are only changed on a blank cell, meaning one whose value is outside 1 to
                // 9; a filled cell ignores the input silently.
                boolean blankCell = currentValue <= 0 || currentValue > 9;
                if (blankCell) {
                    // A note the board rejects produces a short vibration instead of a change.
                    if (boardView.isValidNote(targetCell, number)) {
                        ValueSets current = targetCell.getNotes();
                        game.setNotes(targetCell, current.withNumber(number));
                        refreshNoteColors();
                        startSessionTimer();
                    } else {
                        vibrate();
                    }
                }
            }
            break;
        }
    }

    /**
     * Plays the clear sound, used by onEraseClick; like the three helpers below it only plays
     * sound and is silent while sounds are not loaded.
     */
    private void stopSessionTimer() {
        if (soundManager != null) {
            soundManager.playClearSound();
        }
    }

    /**
     * Plays the sound for placing a note.
     */
    private void startSessionTimer() {
        if (soundManager != null) {
            soundManager.playNotesPutSound();
        }
    }

    /**
     * Plays the sound for placing a value.
     */
    private void resumeSessionTimer() {
        if (soundManager != null) {
            soundManager.playNumberPutSound();
        }
    }

    /**
     * Plays the sound used for undo and for switching edit mode.
     */
    private void pauseSessionTimer() {
        if (soundManager != null) {
            soundManager.playUndoNotesSound();
        }
    }

    /**
     * Frees the sound resources and drops the reference so that a later ensureSessionTimer loads
     * them again.
     */
    private void releaseSessionTimer() {
        if (soundManager != null) {
            soundManager.release();
        }
        soundManager = null;
    }

    /**
     * Relaunches this screen with its own launch intent and finishes the current instance; because
     * onPause saved the game, the new instance loads it again by id.
     */
    private void restartActivity() {
        Intent restartIntent = this.getIntent();
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, restartIntent);
        finish();
    }

    /**
     * Restarts the score animation on the given view; passing null, as onCreate and onThemeChanged
     * do through updateScorePanel(null), updates text without animating.
     */
    private void animateScore(View view) {
        if (view == null) {
            return;
        }

        Animation scoreAnimation = AnimationUtils.loadAnimation(this, R.anim.score_animation);
        // Reset and clearAnimation let a new animation start from the beginning even if the
        // previous one is still running.
        scoreAnimation.reset();
        view.clearAnimation();
        view.startAnimation(scoreAnimation);
    }

    /**
     * Writes a value, clears the cell's notes and then validates the move; checkMove runs only for
     * editable cells, so fixed givens are never scored. The selection moves right before refresh
     * when the "move right" preference is on.
     */
    private void setCellValue(BoardCell cell, int number) {
        game.setValue(cell, number);
        game.setNotes(cell, ValueSets.EMPTY);
        if (moveRightAfterInput) {
            boardView.moveSelectionRight();
        }
        if (cell.isEditable()) {
            checkMove(cell.getRow(), cell.getCol(), number);
        }
        // Remaining counts are only kept up to date when the simplified pad is in use.
        if (simplifiedNumpad) {
            updateNumberCounts();
        }
        boardView.refresh();
        updateAutoCompleteVisibility();
    }

    /**
     * Shows a count on the label of one number; labels missing from the layout are skipped.
     */
    private void setNumberCount(int number, int count) {
        TextView view = this.getNumberButtonView(number);
        if (view != null) {
            view.setText(String.valueOf(count));
        }
    }

    /**
     * Applies the same visibility to all nine count labels, in order from 1 to 9.
     */
    private void setNumberPadVisible(boolean visible) {
        this.setViewVisible(this.getNumberButtonView(1), visible);
        this.setViewVisible(this.getNumberButtonView(2), visible);
        this.setViewVisible(this.getNumberButtonView(3), visible);
        this.setViewVisible(this.getNumberButtonView(4), visible);
        this.setViewVisible(this.getNumberButtonView(5), visible);
        this.setViewVisible(this.getNumberButtonView(6), visible);
        this.setViewVisible(this.getNumberButtonView(7), visible);
        this.setViewVisible(this.getNumberButtonView(8), visible);
        this.setViewVisible(this.getNumberButtonView(9), visible);
    }

    /**
     * Marks a number as the shift number; a button that maps to no number gives index -1, which
     * fails the range check and leaves shiftNumber at 0.
     */
    private void selectShiftNumber(int buttonId) {
        int number = numberFromButtonId(buttonId);
        int index = number - 1;
        if (index >= 0 && index < numberButtons.size()) {
            // keyAt(index) equals index + 1 because the keys 1 to 9 were inserted in order, so
            // this is the holder of the pressed number.
            int key = numberButtons.keyAt(index);
            NumberButtonHolder holder = (NumberButtonHolder) numberButtons.get(key);
            holder.showShift();
            shiftNumber = number;
        } else {
            shiftNumber = 0;
        }
    }

    /**
     * Fills every cell that differs from the solution with its solution value, one cell at a time
     * on the main thread. The first pass counts those cells so that exactly one delay exists per
     * reveal.
     */
    private void solvePuzzleSlowly() {
        BoardCell[][] boardCells = game.getBoard().getCells();
        BoardCell[][] solutionCells = game.getSolution().getCells();
        int missing = 0;

        for (int row = 0; row < boardCells.length; row++) {
            BoardCell[] rowCells = boardCells[row];
            for (int col = 0; col < rowCells.length; col++) {
                BoardCell cell = rowCells[col];
                if (cell.getValue() != solutionCells[row][col].getValue()) {
                    missing++;
                }
            }
        }

        // Reveal delays 350 ms apart, shuffled so cells fill in random order.
        Long[] delays = new Long[missing];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = 350L * i;
        }

        // Arrays.asList wraps the array, so shuffling the list reorders the Long array in place;
        // toArray then copies back into the same array, which is already large enough.
        List delayList = Arrays.asList(delays);
        Collections.shuffle(delayList);
        delays = (Long[]) delayList.toArray(delays);

        // Starts at -1 and is incremented before use, so the n-th differing cell takes delays[n -
        // 1] and the second pass visits cells in the same order as the counting pass.
        int delayIndex = -1;
        for (int row = 0; row < boardCells.length; row++) {
            BoardCell[] rowCells = boardCells[row];
            for (int col = 0; col < rowCells.length; col++) {
                final BoardCell cell = rowCells[col];
                final int solutionValue = solutionCells[row][col].getValue();
                if (cell.getValue() != solutionValue) {
                    // Each reveal goes through setCellValue, so it is validated, scored and
                    // counted like a normal input, and the board then focuses the filled cell.
                    Runnable revealRunnable = new Runnable() {
                        @Override
                        public void run() {
                            SudokuPlayActivity.this.setCellValue(cell, solutionValue);
                            SudokuPlayActivity.this.boardView.focusCell(cell.getRow(), cell.getCol());
                        }
                    };
                    Handler mainHandler = new Handler();
                    delayIndex++;
                    mainHandler.postDelayed(revealRunnable, delays[delayIndex].longValue());
                }
            }
        }
    }

    /**
     * Tints each number button to show whether the selected cell has that note; it runs only in
     * note mode and once the button maps exist.
     */
    private void refreshNoteColors() {
        if (editMode != 1) {
            return;
        }
        if (numberButtons == null || noteStates == null) {
            return;
        }

        BoardCell selected = selectedCell;
        // With no selection every entry becomes false and all buttons get the off color.
        ValueSets notes = selected != null ? selected.getNotes() : null;
        Set values = notes != null ? notes.getValues() : null;

        for (int i = 0; i < noteStates.size(); i++) {
            int key = noteStates.keyAt(i);
            boolean hasNote = values != null && values.contains(key);
            noteStates.put(key, hasNote);
        }

        int offColor = this.getResources().getColor(R.color.offAction);
        int presentColor = this.getResources().getColor(R.color.noteNumberPresent);

        // Buttons and note states are matched by position, which works because both maps hold keys
        // 1 to 9 in the same order.
        for (int i = 0; i < numberButtons.size(); i++) {
            int buttonKey = numberButtons.keyAt(i);
            NumberButtonHolder holder = (NumberButtonHolder) numberButtons.get(buttonKey);
            View buttonView = holder.getButton();
            if (buttonView != null) {
                int stateKey = noteStates.keyAt(i);
                boolean hasNote = ((Boolean) noteStates.get(stateKey)).booleanValue();
                int color = hasNote ? presentColor : offColor;
                ButtonTint.tint(buttonView, color);
                buttonView.invalidate();
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so hidden labels keep their space, and only calls
     * setVisibility when the state actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            int targetVisibility = visible ? View.VISIBLE : View.INVISIBLE;
            if (view.getVisibility() != targetVisibility) {
                view.setVisibility(targetVisibility);
            }
        }
    }

    /**
     * Shows nine minus the placed count for each number, for example a number placed seven times
     * shows 2. The counts map must hold an entry for each of 1 to 9.
     */
    private void updateNumberCounts() {
        Map counts = game.getBoard().getValueCounts();
        for (int number = 1; number <= 9; number++) {
            Integer count = (Integer) counts.get(number);
            int remaining = 9 - count.intValue();
            setNumberCount(number, remaining);
        }
    }

    /**
     * Resets the game's mistake tracking, resumes its timer, shows the score and animates the
     * multiplier; it runs after each accepted move while the board is unlocked and on completion.
     */
    private void resetMistakeState() {
        game.resetMistakes();
        game.resumeTimer();
        updateScorePanel(scoreView);
        animateScore(scoreMultiplierView);
    }

    /**
     * Judges a placed value: when mistake checking is off or the value is valid, the move is
     * recorded; otherwise GamePrefs lowers progress and the labels are refreshed.
     */
    private void checkMove(int row, int column, int value) {
        if (!game.isCheckingMistakes() || game.isValidPlacement(row, column, value)) {
            if (!boardView.isLocked()) {
                resetMistakeState();
            }

            // recordMove takes the column before the row, unlike isValidPlacement.
            game.recordMove(column, row, value);
            refreshNumberPad();
            mistakeCount++;
        } else {
            GamePrefs.decrementProgress(game, this);
            updateStatusLabels();
            if (game.scoreChanged()) {
                updateScorePanel(scoreView);
            }

            // Reaching zero remaining mistakes opens MistakeAdDialog; the check runs after each
            // wrong value, so every further mistake opens it again.
            if (game.getMistakesLeft() <= 0) {
                MistakeAdDialog mistakeDialog = new MistakeAdDialog();
                mistakeDialog.show(getFragmentManager(), "dlg1");
            }
        }
    }

    /**
     * Maps a pad button id to its number 1 to 9 and returns 0 for any other view, which callers
     * treat as no number.
     */
    private int numberFromButtonId(int buttonId) {
        switch (buttonId) {
        case R.id.button_1:
            return 1;
        case R.id.button_2:
            return 2;
        case R.id.button_3:
            return 3;
        case R.id.button_4:
            return 4;
        case R.id.button_5:
            return 5;
        case R.id.button_6:
            return 6;
        case R.id.button_7:
            return 7;
        case R.id.button_8:
            return 8;
        case R.id.button_9:
            return 9;
        }
        return 0;
    }

    /**
     * Called after the hints dialog closes so the status and navigation bars vanish again.
     */
    public void hideSystemUi() {
        final View decor = this.getWindow().getDecorView();
        // The bars stay hidden and reappear only briefly after a swipe.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Runs on each timer tick: it first checks whether the hints dialog is due, then marks the
     * idle warning once the gap since Stats' last time exceeds the threshold, by default 5 × 60
     * 000 = 300 000 ms, or 25 000 ms in short mode.
     */
    public void checkIdleTimeout() {
        showHintDialogIfNeeded();
        final int timeoutUnit = this.shortIdleTimeout ? 5000 : 60000;
        // The flag makes the check fire once; without the overlay container in place no warning is
        // recorded at all.
        if (overlayContainer != null && !idleWarningShown) {
            Stats stats = Stats.getInstance();
            if (SystemClock.elapsedRealtime() - stats.getLastTime() > idleMinutes * timeoutUnit) {
                idleWarningShown = true;
            }
        }
    }

    /**
     * Sets the background from current preferences; it must run after each setContentView because
     * the new root view starts without it.
     */
    public void applyBackground() {
        View root = findViewById(R.id.root_layout);
        if (root != null) {
            root.setBackground(GamePrefs.getBackgroundDrawable(this));
        }
    }

    /**
     * Restores the edit mode and whether the hints dialog is open, then redraws the pencil and
     * button tints to match.
     */
    protected void restoreState(Bundle state) {
        editMode = state.getInt("mEditMode");
        hintDialogShown = state.getBoolean("hintDialogShown");
        updatePenIcon();
    }

    /**
     * Reward callback for a hint ad: it clears the static pending cell and hints whichever cell is
     * selected when the reward arrives.
     */
    protected void applyPendingHint() {
        pendingHintCell = null;
        applyHint(selectedCell);
    }

    /**
     * Fills an empty cell with its solution value and puts it through checkMove like a user input;
     * cells that already hold any value, right or wrong, are left alone.
     */
    protected void applyHint(BoardCell cell) {
        if (cell == null || cell.getValue() != 0) {
            return;
        }

        int correctValue = game.getSolution().getCell(cell.getRow(), cell.getCol()).getValue();
        game.setValue(cell, correctValue);
        game.setNotes(cell, ValueSets.EMPTY);
        refreshNoteColors();
        boardView.refresh();
        checkMove(cell.getRow(), cell.getCol(), correctValue);
        updateAutoCompleteVisibility();
        if (moveRightAfterInput) {
            boardView.moveSelectionRight();
        }
    }

    /**
     * Inflates the layout and looks up every view again; the caches and button maps are rebuilt
     * first because the previous views are discarded, and the auto-complete button is shown again
     * if it was visible before.
     */
    public void initViews() {
        this.setContentView(layoutRes);

        buttonViewCache.clear();
        this.initNumberButtons();

        rootLayout = this.findViewById(R.id.root_layout);
        boardView = this.findViewById(R.id.sudoku_board);
        timeLabel = this.findViewById(R.id.time_label);
        scoreView = this.findViewById(R.id.scoreStr);
        scoreMultiplierView = this.findViewById(R.id.scoreX);
        autoCompleteButton = this.findViewById(R.id.autoComplete);
        if (autoCompleteVisible && autoCompleteButton != null) {
            autoCompleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the hint dialog start into the future: for a delay of 2 minutes the start becomes now
     * + 120 000 ms, so the dialog needs at least 125 000 ms of uptime before it can show.
     */
    public void resetHintTimer() {
        long delayMs = AdTiming.getDelayMinutes() * 60000;
        hintTimerStart = SystemClock.uptimeMillis() + delayMs;
    }

    /**
     * Shows the difficulty name and, only when mistake checking is on, the mistakes label with the
     * progress text from GamePrefs; otherwise the mistakes label is emptied.
     */
    public void updateStatusLabels() {
        TextView difficultyText = this.findViewById(R.id.difficultStr);
        if (difficultyText != null) {
            difficultyText.setText(game.getDifficultyName(this));
        }

        TextView mistakesText = this.findViewById(R.id.mistakesStr);
        if (mistakesText != null) {
            String mistakesLabel = "";
            if (game.isCheckingMistakes()) {
                String prefix = getResources().getString(R.string.mistakes);
                String progress = GamePrefs.formatProgress(game);
                mistakesLabel = prefix + progress;
            }
            mistakesText.setText(mistakesLabel);
        }
    }

    /**
     * Gives the exit, pause and palette icons a press effect: white while held, the theme's
     * primary color on release.
     */
    public void setupTouchListeners() {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    ImageView downView = (ImageView) view;
                    downView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    break;
                case MotionEvent.ACTION_UP:
                    ImageView upView = (ImageView) view;
                    upView.setColorFilter(GamePrefs.resolveThemeAttr(SudokuPlayActivity.this, R.attr.colorPrimary),
                            PorterDuff.Mode.SRC_ATOP);
                    break;
                }
                // Returning false leaves the event unconsumed, so the views' click handlers still
                // fire.
                return false;
            }
        };

        View exitButton = this.findViewById(R.id.exitButton);
        if (exitButton != null) {
            exitButton.setOnTouchListener(touchListener);
        }

        View pauseButton = this.findViewById(R.id.pauseButton);
        if (pauseButton != null) {
            pauseButton.setOnTouchListener(touchListener);
        }

        View paletteButton = this.findViewById(R.id.paletteButton);
        if (paletteButton != null) {
            paletteButton.setOnTouchListener(touchListener);
        }
    }

    /**
     * Shows the banner only while GamePrefs reports a first start, and hides it otherwise.
     */
    public void updateAds() {
        if (GamePrefs.isFirstStart()) {
            AdsManager.getInstance(this).showBanner();
            return;
        }
        AdsManager.getInstance(this).hideBanner();
    }

    /**
     * Builds the button and shift-marker map for numbers 1 to 9, registers this activity for long
     * presses on each button, and resets every note state to false.
     */
    public void initNumberButtons() {
        numberButtons = new SparseArray();
        Button button1 = this.findViewById(R.id.button_1);
        ImageView shift1 = this.findViewById(R.id.shift_1);
        numberButtons.put(1, new NumberButtonHolder(button1, shift1));

        Button button2 = this.findViewById(R.id.button_2);
        ImageView shift2 = this.findViewById(R.id.shift_2);
        numberButtons.put(2, new NumberButtonHolder(button2, shift2));

        Button button3 = this.findViewById(R.id.button_3);
        ImageView shift3 = this.findViewById(R.id.shift_3);
        numberButtons.put(3, new NumberButtonHolder(button3, shift3));

        Button button4 = this.findViewById(R.id.button_4);
        ImageView shift4 = this.findViewById(R.id.shift_4);
        numberButtons.put(4, new NumberButtonHolder(button4, shift4));

        Button button5 = this.findViewById(R.id.button_5);
        ImageView shift5 = this.findViewById(R.id.shift_5);
        numberButtons.put(5, new NumberButtonHolder(button5, shift5));

        Button button6 = this.findViewById(R.id.button_6);
        ImageView shift6 = this.findViewById(R.id.shift_6);
        numberButtons.put(6, new NumberButtonHolder(button6, shift6));

        Button button7 = this.findViewById(R.id.button_7);
        ImageView shift7 = this.findViewById(R.id.shift_7);
        numberButtons.put(7, new NumberButtonHolder(button7, shift7));

        Button button8 = this.findViewById(R.id.button_8);
        ImageView shift8 = this.findViewById(R.id.shift_8);
        numberButtons.put(8, new NumberButtonHolder(button8, shift8));

        Button button9 = this.findViewById(R.id.button_9);
        ImageView shift9 = this.findViewById(R.id.shift_9);
        numberButtons.put(9, new NumberButtonHolder(button9, shift9));

        for (int i = 0; i < numberButtons.size(); i++) {
            int key = numberButtons.keyAt(i);
            NumberButtonHolder holder = (NumberButtonHolder) numberButtons.get(key);
            holder.getButton().setOnLongClickListener(this);
        }

        noteStates = new SparseArray();
        noteStates.put(1, Boolean.FALSE);
        noteStates.put(2, Boolean.FALSE);
        noteStates.put(3, Boolean.FALSE);
        noteStates.put(4, Boolean.FALSE);
        noteStates.put(5, Boolean.FALSE);
        noteStates.put(6, Boolean.FALSE);
        noteStates.put(7, Boolean.FALSE);
        noteStates.put(8, Boolean.FALSE);
        noteStates.put(9, Boolean.FALSE);
    }


    /**
     * Runs once the game reports completion: it locks the board, clears the continue state of
     * single games, records the result in GamePrefs and Stats, and starts the win screen.
     */
    private GameListener gameListener = new GameListener() {
        @Override
        public void onGameComplete() {
            resetMistakeState();
            boardView.setReadOnly(true);
            if (game.getMode() == SudokuGame.GameMode.SINGLE) {
                GamePrefs.setContinueState(SudokuPlayActivity.this, false, sudokuId);
            }

            GamePrefs.recordPuzzleSolved(SudokuPlayActivity.this, game);
            Intent winIntent = new Intent(SudokuPlayActivity.this, WinActivity.class);
            winIntent.putExtra("TimerMS", game.getElapsedMillis());
            winIntent.putExtra("difficultStr", game.getDifficultyName(SudokuPlayActivity.this));
            if (scoreView != null) {
                winIntent.putExtra("score", game.getScore());
            }

            winIntent.putExtra("sudoku_type", game.getMode());
            if (calendarDay != null && calendarDay.length() > 0) {
                winIntent.putExtra("calendar_day", calendarDay);
            }

            Stats stats = Stats.getInstance();
            int difficulty = game.getDifficulty();
            // Daily games are recorded under difficulty slot 4 rather than their own difficulty.
            if (game.getMode() == SudokuGame.GameMode.DAILY) {
                difficulty = 4;
            }

            stats.setWinCount(stats.getWinCount(difficulty) + 1, difficulty);
            long elapsedMillis = game.getElapsedMillis();
            long bestTime = stats.getBestTime(difficulty);
            // A stored best time of 0 counts as none, so the first win always sets it.
            if (bestTime == 0L || elapsedMillis < bestTime) {
                stats.setBestTime(elapsedMillis, difficulty);
            }

            // The new totals add this game's time and score to those of the same difficulty.
            stats.setTotalTime(elapsedMillis + stats.getTotalTime(difficulty), difficulty);
            long scoreValue = game.getScore();
            if (scoreValue > stats.getBestScore(difficulty)) {
                stats.setBestScore(scoreValue, difficulty);
            }

            stats.setTotalScore(scoreValue + stats.getTotalScore(difficulty), difficulty);
            // The board receives the prepared intent and this activity, and presents the win
            // screen itself.
            boardView.showWinScreen(winIntent, SudokuPlayActivity.this);
            boardView.hideSelection();
        }
    };

    /**
     * Keeps the new selection, enters the shift number into it at once when one is chosen, then
     * updates note tints for the new cell.
     */
    @Override
    public void onCellSelected(BoardCell cell) {
        selectedCell = cell;
        if (shiftNumber > 0) {
            enterNumber(shiftNumber);
        }

        refreshNoteColors();
    }

    @Override
    public void onCellDeselected(BoardCell cell) {
    }

    /**
     * Hides the buttons of completed numbers when that preference is on and refreshes the
     * remaining counts in simplified mode; a missing button map is built first.
     */
    public void refreshNumberPad() {
        if (numberButtons == null) {
            initNumberButtons();
        }

        // Hides the button of each number that is already placed nine times.
        if (GamePrefs.isHighlightCompletedValues(this)) {
            Map counts = game.getBoard().getValueCounts();
            Iterator iterator = counts.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int count = ((Integer) entry.getValue()).intValue();
                boolean complete = count >= 9;

                View numberView =
                        ((NumberButtonHolder) this.numberButtons.get(((Integer) entry.getKey()).intValue()))
                        .getButton();
                if (complete) {
                    // Hiding a button also cancels any shift number, even if the completed number
                    // was not the shift number, so a long-pressed number cannot outlive its
                    // button.
                    if (numberView.getVisibility() == View.VISIBLE) {
                        numberView.setVisibility(View.INVISIBLE);
                        clearShiftNumber();
                        boardView.setShiftNumber(0);
                        boardView.invalidate();
                    }
                } else {
                    numberView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (simplifiedNumpad) {
            updateNumberCounts();
        }
    }

    /**
     * Restores fullscreen and immersive mode after the theme dialog closes; onResume calls it too
     * for the same effect.
     */
    @Override
    public void onThemeDismissed() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        AdsManager.getInstance(this);
    }

    /**
     * Offers the hints dialog once per session when a continued game has run out of hints, hints
     * are enabled, and at least 5000 ms have passed since hintTimerStart.
     */
    public void showHintDialogIfNeeded() {
        if (!continueGame) {
            return;
        }
        if (!AdTiming.isHintsEnabled()) {
            return;
        }
        if (hintDialogShown) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - hintTimerStart;
        if (elapsed < 5000L) {
            return;
        }
        int hintCount = game.getHintCount();
        if (hintCount > 0) {
            return;
        }

        // The flag and the timer reset stop the per-second check from opening a second dialog; the
        // click callback clears the flag so it may be offered again later.
        hintDialogShown = true;
        resetHintTimer();

        HintsDialog hintDialog = new HintsDialog();
        hintDialog.setOnHintListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SudokuPlayActivity.this.hintDialogShown = false;
                SudokuPlayActivity.this.hideSystemUi();
                // A null view closes the dialog without requesting an ad; a real view leads to the
                // rewarded ad for more hints.
                if (view == null) {
                    return;
                }
                SudokuPlayActivity.this.onAddHintClick(view);
            }
        });
        hintDialog.show(getFragmentManager(), "");
    }

    /**
     * Applies the new theme by rebuilding the whole layout, then rebinds the game, listeners,
     * preferences and labels to the fresh views, since none of them carry over.
     */
    @Override
    public void onThemeChanged() {
        GamePrefs.applyTheme(this);
        initViews();
        if (game.getState() == 2) {
            boardView.setReadOnly(true);
        }

        boardView.setGame(game);
        boardView.setOnCellSelectedListener(this);
        boardView.setOnCellTappedListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boardView.setHighlightWrongVals(preferences.getBoolean("highlight_wrong_values", true));
        boardView.setHighlightTouchedCell(preferences.getBoolean("highlight_touched_cell", true));
        boardView.setHightLightSectors(GamePrefs.isHighlightSectors(this));
        setupTouchListeners();
        updateHintCount();
        updateStatusLabels();
        updateScorePanel(null);
        applyBackground();
    }

    /**
     * Called when the user confirms overwriting a filled cell in NumberSureDialog.
     */
    @Override
    public void onNumberConfirmed(BoardCell targetCell, int value) {
        if (targetCell != null) {
            setCellValue(targetCell, value);
        }
    }

    /**
     * Pauses the game clock, writes the game to the repository and stops the per-second refresh;
     * resetIdleTimer reverses the first and last steps.
     */
    public void saveAndPause() {
        game.pause();
        gameRepository.update(game);
        timerRefresh.stop();
    }

    /**
     * Shows the hint count, or the text "AD" when none are left to signal that the next hint needs
     * an ad.
     */
    public void updateHintCount() {
        TextView hintCountView = this.findViewById(R.id.hintCountStr);
        if (hintCountView != null) {
            int count = game.getHintCount();
            if (count > 0) {
                hintCountView.setText(Integer.toString(count));
            } else {
                hintCountView.setText("AD");
            }
        }
    }

    /**
     * Called each second by TimerRefresh and once per onResume: shows the elapsed time in the
     * window title and the time label, redraws the multiplier when it changed, and then runs the
     * idle check.
     */
    void updateTimer() {
        System.currentTimeMillis();
        String elapsed = timeFormatter.formatElapsed(game.getElapsedMillis());
        this.setTitle(elapsed);
        timeLabel.setText(timeFormatter.formatElapsed(game.getElapsedMillis()));
        if (game.hasMultiplierChange()) {
            updateScorePanel(scoreMultiplierView);
        }

        checkIdleTimeout();
    }

    /**
     * Draws the pencil icon and text for the current edit mode and tints the number buttons: note
     * mode shows per-note tints, value mode tints every button with the primary color.
     */
    public void updatePenIcon() {
        ImageView iconView = this.findViewById(R.id.imagePen);
        TextView textView = this.findViewById(R.id.textPen);

        switch (editMode) {
        case 0:
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.pencil_white));
            iconView.setColorFilter(getResources().getColor(R.color.offAction), PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(getResources().getColor(R.color.offAction));
            break;
        case 1:
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.pencil_black));
            iconView.setColorFilter(GamePrefs.resolveThemeAttr(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(GamePrefs.resolveThemeAttr(this, R.attr.colorPrimary));
            break;
        }

        if (numberButtons == null) {
            initNumberButtons();
        }

        if (editMode == 1) {
            refreshNoteColors();
            return;
        }

        int tintColor = GamePrefs.getPrimaryColor(this);
        for (int i = 0; i < numberButtons.size(); i++) {
            int key = numberButtons.keyAt(i);
            NumberButtonHolder holder = (NumberButtonHolder) numberButtons.get(key);
            View buttonView = holder.getButton();
            ButtonTint.tint(buttonView, tintColor);
            buttonView.invalidate();
        }
    }

    /**
     * Gives a 50 ms vibration, using VibrationEffect on Android 8.0 and later and the older
     * duration call below that; the vibrator service is looked up once and reused.
     */
    public void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService("vibrator");
        }

        if (vibrator == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(50L, -1);
            vibrator.vibrate(effect);
            return;
        }
        vibrator.vibrate(50L);
    }

    /**
     * Request code 1 is the settings screen started from the menu; returning from it restarts this
     * screen, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            restartActivity();
        }
    }

    /**
     * Requests a rewarded ad whose reward adds three hints, for example 0 becomes 3; premium users
     * get neither the ad nor the extra hints here.
     */
    public void onAddHintClick(View view) {
        this.pendingHintAction = new Runnable() {
            @Override
            public void run() {
                int count = game.getHintCount();
                game.setHintCount(count + 3);
                updateHintCount();
            }
        };
        if (!SubscriptionStore.isPremium(this)) {
            Analytics.logAdRequest(this);
            AdsManager.getInstance(this).showRewarded(null, pendingHintAction, GamePrefs.getGameTypeName(),
                    AdsManager.RewardType.Hint.name());
        }
    }

    /**
     * Runs once, while the button is visible: it hides the button for good, clears every value
     * that fails validation, then reveals the rest of the solution cell by cell.
     */
    public void onAutoCompleteClick(View view) {
        if (autoCompleteButton == null || autoCompleteButton.getVisibility() != View.VISIBLE) {
            return;
        }
        autoCompleteUsed = true;
        autoCompleteVisible = false;
        autoCompleteButton.setVisibility(View.INVISIBLE);

        PuzzleCodec board = game.getBoard();
        if (board != null) {
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    BoardCell boardCell = board.getCell(row, col);
                    // Wrong values are cleared first so that every nonzero cell matches the
                    // solution.
                    if (boardCell != null && boardCell.getValue() != 0) {
                        if (!game.isValidPlacement(row, col, boardCell.getValue())) {
                            game.setValue(boardCell, 0);
                            game.setNotes(boardCell, ValueSets.EMPTY);
                        }
                    }
                }
            }
        }

        // An exception thrown while scheduling the reveals is discarded, leaving the button hidden
        // and autoCompleteUsed set.
        try {
            solvePuzzleSlowly();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the resume flag in AdsManager before leaving, as onExitClick does.
     */
    @Override
    public void onBackPressed() {
        AdsManager.setResumePending(true);
        super.onBackPressed();
    }

    /**
     * Sets up the window, theme and views, then loads or restores the game, prepares its clock and
     * binds it to the board.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        resumeReady = true;
        GamePrefs.applyTheme(this);
        // The layout and simplified pad flag must be set before initViews, which inflates
        // layoutRes and reads them.
        layoutRes = R.layout.sudoku_play_banner;
        simplifiedNumpad = GamePrefs.isShowNumberUnsolved(getApplicationContext());
        initViews();
        Intent sessionIntent = getIntent();
        calendarDay = sessionIntent.getStringExtra("calendar_day");
        gameRepository = new PuzzleDao(getApplicationContext());
        helpHelper = new HelpDialogHelper(this);
        timerRefresh = new TimerRefresh();
        handler = new Handler();
        if (savedInstanceState == null) {
            sudokuId = getIntent().getLongExtra("sudoku_id", 0L);
            pendingHintCell = null;
            gameType = (GameMode) getIntent().getSerializableExtra("sudoku_type");
            // A fresh start loads the game by id and mode from the intent; single games are marked
            // as continuable at once.
            game = gameRepository.getByIdAndType(sudokuId, gameType);
            if (gameType == SudokuGame.GameMode.SINGLE) {
                GamePrefs.setContinueState(this, true, sudokuId);
            }

            game.resumeTimer();
            // Starts are counted in Stats only on a fresh launch of a game in state 1, not on
            // recreation.
            if (game.getState() == 1) {
                int difficulty = game.getDifficulty();
                if (game.getMode() == SudokuGame.GameMode.DAILY) {
                    difficulty = 4;
                }

                Stats stats = Stats.getInstance();
                stats.setStartCount(stats.getStartCount(difficulty) + 1, difficulty);
            }
        } else {
            game = new SudokuGame();
            game.restoreState(savedInstanceState);
            timerRefresh.restoreState(savedInstanceState);
            restoreState(savedInstanceState);
        }

        // A game in state 1 gets fresh mistake and hint limits and a zeroed clock; a state 0 game
        // is resumed; a state 2 game leaves the board read-only below.
        if (game.getState() == 1) {
            game.setMistakeLimit(GamePrefs.maxCount);
            game.setHintCount(GamePrefs.maxHints);
            game.setElapsed(0L);
            game.startClock();
        } else if (game.getState() == 0) {
            game.resume();
        }

        if (game.getState() == 2) {
            boardView.setReadOnly(true);
        }

        game.setCheckMistakes(GamePrefs.isCheckMistakes(this));
        boardView.setGame(game);
        boardView.setOnCellSelectedListener(this);
        boardView.setOnCellTappedListener(this);
        game.setGameListener(gameListener);
        setupTouchListeners();
        updateHintCount();
        updateStatusLabels();
        updateScorePanel(null);

        // Restores the previous selection by focusing the board's last cell, so input can continue
        // where it stopped.
        BoardCell lastCell = game.getBoard().getLastCell();
        selectedCell = lastCell;
        if (lastCell != null) {
            boardView.focusCell(lastCell.getRow(), selectedCell.getCol());
        }

        applyBackground();
        AdsManager.getInstance(this);
        this.updateAds();
        if (simplifiedNumpad) {
            setNumberPadVisible(true);
        }

        refreshNumberPad();

        boardView.setStartEffect(WaveEffect.create(WaveEffect.WaveDirection.HorizontalLineTopBottomWave));
        // A hint granted before the activity was recreated is applied once the board is ready.
        if (pendingHintCell != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingHintCell != null) {
                        pendingHintCell.setHintState(0);
                        // Forces the move-right behaviour for this hint, and the value persists
                        // until onResume reads the preference again.
                        moveRightAfterInput = true;
                        applyHint(pendingHintCell);
                        pendingHintCell = null;
                    }
                }
            }, 200L);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityChecker.check();
        updateAutoCompleteVisibility();
    }

    /**
     * Builds the menu dialogs: 1 restarts the game and its clock, 2 congratulates with the elapsed
     * time, 3 clears all notes, 4 restores the checkpoint; other ids give null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        DialogInterface.OnClickListener confirmListener;
        switch (id) {
        case 1:
            confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    game.reset();
                    game.startClock();
                    boardView.setReadOnly(false);
                    // The clock display restarts only when the time is shown, matching onResume.
                    if (showTime) {
                        timerRefresh.start();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setIcon(android.R.drawable.ic_menu_rotate).setTitle(R.string.app_name)
                    .setMessage(R.string.restart_confirm).setPositiveButton(android.R.string.yes, confirmListener)
                    .setNegativeButton(android.R.string.no, null).create();
            return dialog;
        case 2:
            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.well_done)
                    .setMessage(getString(R.string.congrats, timeFormatter.formatElapsed(game.getElapsedMillis())))
                    .setPositiveButton(android.R.string.ok, null).create();
            return dialog;
        case 3:
            confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    game.clearNotes();
                }
            };
            builder = new AlertDialog.Builder(this);
            dialog = builder.setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.app_name)
                    .setMessage(R.string.clear_all_notes_confirm).setPositiveButton(android.R.string.yes, confirmListener)
                    .setNegativeButton(android.R.string.no, null).create();
            return dialog;
        case 4:
            confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    game.restoreCheckpoint();
                }
            };
            builder = new AlertDialog.Builder(this);
            dialog = builder.setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.app_name)
                    .setMessage(R.string.undo_to_checkpoint_confirm).setPositiveButton(android.R.string.yes, confirmListener)
                    .setNegativeButton(android.R.string.no, null).create();
            return dialog;
        }

        return null;
    }

    /**
     * Menu item ids 1 to 8 are what onOptionsItemSelected and onPrepareOptionsMenu switch on; item
     * 3 exists only when fill-in notes is enabled, and alternative activities for the intent's
     * data are appended at the end.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.undo).setShortcut('1', 'u')
                .setIcon(android.R.drawable.ic_menu_revert);
        menu.add(Menu.NONE, 1, 1, R.string.restart).setShortcut('7', 'r')
                .setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.clear_all_notes).setShortcut('3', 'a')
                .setIcon(android.R.drawable.ic_menu_delete);
        if (fillInNotesEnabled) {
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.fill_in_notes).setIcon(android.R.drawable.ic_menu_edit);
        }

        menu.add(Menu.NONE, 5, 1, R.string.help).setShortcut('0', 'h')
                .setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, 6, 1, R.string.settings).setShortcut('9', 's')
                .setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, 7, 2, R.string.set_checkpoint);
        menu.add(Menu.NONE, 8, 2, R.string.undo_to_checkpoint);
        Intent testIntent = new Intent(null, getIntent().getData());
        testIntent.addCategory("android.intent.category.ALTERNATIVE");
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, Menu.NONE, Menu.NONE,
                new ComponentName(this, SudokuPlayActivity.class), null, testIntent, 0, null);
        return true;
    }

    /**
     * Releases the vibrator reference, ads, view cache, repository and sounds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vibrator = null;
        AdsManager.getInstance(this).onDestroy();
        buttonViewCache.clear();
        gameRepository.close();
        releaseSessionTimer();
    }

    /**
     * Clears the selected cell's value and notes, plays the clear sound only when an editable cell
     * actually had content, and moves the selection right unless a shift number is set.
     */
    public void onEraseClick(View view) {
        BoardCell targetCell = selectedCell;
        if (targetCell != null) {
            ValueSets notes = targetCell.getNotes();
            if (selectedCell.isEditable()) {
                boolean hasNotes = notes != null && !notes.isEmpty();
                if (selectedCell.getValue() > 0 || hasNotes) {
                    stopSessionTimer();
                }
            }

            game.setValue(selectedCell, 0);
            game.setNotes(selectedCell, ValueSets.EMPTY);
            refreshNoteColors();
            updateScorePanel(scoreView);
        }

        refreshNumberPad();
        if (shiftNumber <= 0) {
            boardView.moveSelectionRight();
        }
    }

    /**
     * Leaves the screen after setting the resume flag in AdsManager; onPause saves the game on the
     * way out.
     */
    public void onExitClick(View view) {
        AdsManager.setResumePending(true);
        finish();
    }

    /**
     * When GamePrefs.enabled is set the whole puzzle is solved instead of one cell; otherwise a
     * hint fills only an empty selected cell, and nothing happens while a shift number is set.
     */
    public void onHintClick(View view) {
        if (GamePrefs.enabled) {
            solvePuzzleSlowly();
            return;
        }

        if (shiftNumber > 0) {
            return;
        }

        resetHintTimer();
        BoardCell targetCell = selectedCell;
        if (targetCell != null && targetCell.getValue() == 0) {
            // The cell is stored in the static field before any ad so that a recreated activity
            // can still apply the hint in onCreate.
            pendingHintCell = selectedCell;
            pendingHintAction = new Runnable() {
                @Override
                public void run() {
                    applyPendingHint();
                }
            };
            // A hint consumed from the stock is applied at once; with none left, non-premium users
            // get a rewarded ad whose reward runs applyPendingHint on the then-selected cell.
            boolean consumed = GamePrefs.consumeHint(game, this);
            if (consumed) {
                runOnUiThread(pendingHintAction);
                pendingHintAction = null;
            } else if (!SubscriptionStore.isPremium(this)) {
                Analytics.logAdRequest(this);
                AdsManager.getInstance(this).showRewarded(null, pendingHintAction, GamePrefs.getGameTypeName(),
                        AdsManager.RewardType.Hint.name());
                ActivityChecker.check();
            }
        }

        updateHintCount();
        this.refreshNumberPad();
    }

    /**
     * Toggles the shift number: a long press on the current shift number, or on a view that maps
     * to no number, clears it, while any other number replaces it. The event is always consumed so
     * no normal click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            return true;
        }

        int buttonId = view.getId();
        int number = numberFromButtonId(buttonId);
        if (number <= 0 || number == shiftNumber) {
            clearShiftNumber();
            boardView.setShiftNumber(0);
        } else {
            clearShiftNumber();
            selectShiftNumber(buttonId);
            boardView.setShiftNumber(shiftNumber);
        }

        boardView.invalidate();
        return true;
    }

    /**
     * While a shift number is set, tapping any number only cancels it; otherwise the number comes
     * from the view's tag, which must hold a decimal string.
     */
    public void onNumberClick(View view) {
        if (shiftNumber > 0) {
            clearShiftNumber();
            boardView.setShiftNumber(0);
            boardView.invalidate();
        } else {
            int number = Integer.parseInt((String) view.getTag());
            enterNumber(number);
        }
    }

    /**
     * Maps menu items to actions: 1 and 2 open confirmation dialogs 1 and 3, 8 opens dialog 4, and
     * 6 opens settings with request code 1 so that onActivityResult restarts the screen
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            showDialog(1);
            return true;
        case 2:
            showDialog(3);
            return true;
        case 3:
            game.fillNotes();
            return true;
        case 4:
            game.undo();
            return true;
        case 5:
            helpHelper.showHelp(R.string.help, R.string.help_text);
            return true;
        case 6:
            Intent intent = new Intent();
            intent.setClass(this, GameSettingsActivity.class);
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(this, intent, 1);
            return true;
        case 7:
            game.setCheckpoint();
            return true;
        case 8:
            showDialog(4);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void onPaletteClick(View view) {
        ThemeDialog themeDialog = new ThemeDialog();
        themeDialog.show(getFragmentManager(), "dlg1");
    }

    /**
     * Saves the game and stops the per-second refresh whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameRepository.update(game);
        timerRefresh.stop();
        AdsManager.getInstance(this).onPause();
    }

    /**
     * Logs the pause, saves and pauses the game, then shows PauseDialog over the board.
     */
    public void onPauseClick(View view) {
        Analytics.logPause(this);
        this.saveAndPause();
        new PauseDialog().show(getFragmentManager(), "dlg1");
    }

    /**
     * Switches between value mode and note mode with a sound, then redraws the pencil and button
     * tints.
     */
    public void onPencilClick(View view) {
        pauseSessionTimer();
        editMode = editMode == 0 ? 1 : 0;
        updatePenIcon();
    }

    /**
     * Undo, clear notes, fill-in notes and restore checkpoint are enabled only while the game is
     * in state 0; undo and restore also need history or a checkpoint to exist.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (game.getState() == 0) {
            menu.findItem(2).setEnabled(true);
            if (fillInNotesEnabled) {
                menu.findItem(3).setEnabled(true);
            }

            menu.findItem(4).setEnabled(game.canUndo());
            menu.findItem(8).setEnabled(game.canRestoreCheckpoint());
        } else {
            menu.findItem(2).setEnabled(false);
            if (fillInNotesEnabled) {
                menu.findItem(3).setEnabled(false);
            }

            menu.findItem(4).setEnabled(false);
            menu.findItem(8).setEnabled(false);
        }

        return true;
    }

    /**
     * Reloads sounds and display preferences, resumes a state 0 game with its time display, and
     * restores fullscreen mode each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ensureSessionTimer();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int padding = preferences.getInt("screen_border_size", 0);
        rootLayout.setPadding(padding, padding, padding, padding);
        fillInNotesEnabled = preferences.getBoolean("fill_in_notes_enabled", false);
        boardView.setHighlightWrongVals(preferences.getBoolean("highlight_wrong_values", true));
        boardView.setHighlightTouchedCell(preferences.getBoolean("highlight_touched_cell", true));
        boardView.setHightLightSectors(GamePrefs.isHighlightSectors(this));
        showTime = preferences.getBoolean("show_time", true);
        if (game.getState() == 0) {
            game.resume();
            if (showTime) {
                timerRefresh.start();
            }
        }

        // The time label is removed from layout with GONE when time is hidden, unlike the pad
        // labels, which only turn invisible.
        if (resumeReady && showTime) {
            timeLabel.setVisibility(View.VISIBLE);
        } else {
            timeLabel.setVisibility(View.GONE);
        }

        moveRightAfterInput = preferences.getBoolean("im_numpad_move_right", false);
        // Called directly so the time and labels are correct before the first timer tick a second
        // later.
        this.updateTimer();
        this.onThemeDismissed();
        AdsManager.getInstance(this).onResume();
        this.checkIdleTimeout();
        Analytics2.reportEvent("SudokuPlayActivity resume");
        GamePrefs.recordStartTime(this);
    }

    /**
     * Stops the refresh and pauses a state 0 game before saving, so the stored clock no longer
     * runs; the game, refresh state, edit mode and hint dialog flag are all written for
     * restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        timerRefresh.stop();
        if (game.getState() == 0) {
            game.pause();
        }
        game.saveState(outState);
        timerRefresh.saveState(outState);
        outState.putInt("mEditMode", editMode);
        outState.putBoolean("hintDialogShown", hintDialogShown);
    }

    /**
     * Reads whether this is a continued game and starts the hint dialog delay from the current
     * uptime on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            continueGame = launchIntent.getBooleanExtra("sudoku_continue", false);
        } else {
            continueGame = false;
        }
        hintTimerStart = SystemClock.uptimeMillis();
    }

    /**
     * Undoes the last move with a sound, then refreshes the pad buttons and note tints, since the
     * undone move may change either.
     */
    public void onUndoClick(View view) {
        pauseSessionTimer();
        game.undo();
        refreshNumberPad();
        refreshNoteColors();
    }

    /**
     * One second after the window regains focus it clears window flag bit 2048 and asks the root
     * to lay out again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && resumeReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(2048);
                    rootLayout.requestLayout();
                }
            }, 1000L);
        }
    }

    /**
     * Passes the game to GamePrefs to add progress.
     */
    public void saveProgress() {
        GamePrefs.addProgress(game);
    }

    /**
     * Drives the once-per-second updateTimer calls; start and stop come from the lifecycle
     * methods, saveAndPause and resetIdleTimer.
     */
    private final class TimerRefresh extends RepeatingTask {
        TimerRefresh() {
            super(1000L);
        }

        @Override
        protected boolean onTick(int tick, long elapsedMs) {
            SudokuPlayActivity.this.updateTimer();
            return false;
        }
    }



    /**
     * Shows the score and the multiplier as "X" followed by its value, for example "X2", and
     * animates the given view; nothing changes on layouts without a score view.
     */
    public void updateScorePanel(View view) {
        if (scoreView != null) {
            scoreView.setText(Long.toString(game.getScore()));
            scoreMultiplierView.setText("X" + game.getMultiplier());
            animateScore(view);
        }
    }

    /**
     * Reverses saveAndPause after an interstitial: it resumes the game clock and restarts the
     * per-second refresh.
     */
    public void resetIdleTimer() {
        game.resume();
        timerRefresh.start();
    }

    /**
     * Shows the auto-complete button once at most 8 of the 81 cells fail validation, for example
     * 74 accepted cells leave 7; it stops checking once shown or used.
     */
    public void updateAutoCompleteVisibility() {
        if (autoCompleteVisible || autoCompleteUsed || autoCompleteButton == null) {
            return;
        }

        PuzzleCodec board = game.getBoard();
        if (board == null) {
            return;
        }

        int filled = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                BoardCell cell = board.getCell(row, col);
                // A cell counts as filled only when isValidPlacement accepts its current value, so
                // wrong values count as remaining.
                if (cell != null && game.isValidPlacement(row, col, cell.getValue())) {
                    filled++;
                }
            }
        }

        // Offer auto-complete once at most eight cells are left unsolved.
        int total = 81;
        int remaining = total - filled;
        if (remaining <= 8) {
            autoCompleteVisible = true;
            autoCompleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A daily game is reset, saved, then deleted from the repository and the screen closes; any
     * other game opens the start screen with the "EXTRA_NEW_KEY" flag. Both paths clear the
     * continue state.
     */
    public void exitOrNewGame() {
        if (game.getMode() == GameMode.DAILY) {
            game.pause();
            game.setMistakeLimit(GamePrefs.maxCount);
            game.setHintCount(GamePrefs.maxHints);
            game.setElapsed(0L);
            game.reset();
            gameRepository.update(game);
            gameRepository.deleteById(game.getId());
            GamePrefs.setContinueState(this, false, sudokuId);
            finish();
            return;
        }

        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.putExtra("EXTRA_NEW_KEY", true);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, startIntent);
        GamePrefs.setContinueState(this, false, sudokuId);
        finish();
    }

    /**
     * Logs a fixed message through the SafeDK logger, then starts the activity for a result; a
     * null intent is skipped without starting anything.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity,
            Intent intent, int requestCode) {
        Logger.d(
                "SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs a fixed message through the SafeDK logger, then starts the activity; a null intent is
     * skipped without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
