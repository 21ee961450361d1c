/*
 * Runs one Minesweeper round on the play screen. It turns board taps, long presses and drags into
 * opening, flagging and chording cells on the Game model, and asks the activity to redraw after
 * each change. Opening goes through openCell: on the first move it moves mines away from the
 * tapped cell, it flood-opens empty areas through floodReveal, and it calls checkWon, which flags
 * the remaining mines and opens the win screen. Hitting a mine either ends the round through
 * triggerBoom or, once enough flags are placed, opens a timed revive dialog. The static rewardType
 * and pendingRevive carry the pending ad reward over to onRewardGranted. The periodic onSetup call
 * advances the seconds counter and an idle counter that each user action resets.
 */
package dalmelix.minesweeper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.minesweeper.Game.Cell;
import dalmelix.minesweeper.Game.GameStyle;
import dalmelix.minesweeper.Game.GameVariant;
import dalmelix.minesweeper.Game.Preset;

import app.ads.applovin.AdsManager;
import app.data.LevelStats;
import app.data.MathUtil;
import app.sudoku.gui.ReviewHelper;
import analytics.AdTiming;

import java.util.concurrent.TimeUnit;

public class GameController extends PlayMode {
    private final int maxRetries = 3;
    private boolean dailyRewardClaimed = false;
    /**
     * Counts onSetup calls left before newBoard clears highlights. It starts at 0, so the first
     * onSetup call runs newBoard and leaves it at -1, which means idle. giveHint sets it back to
     * 3.
     */
    private int hintDelay = 0;
    /**
     * The opened cell whose neighbours are shown pressed while a finger is down on it. It is null
     * when no drag is active.
     */
    private Cell dragCell;
    /**
     * Set by a long press so that the tap event which follows the same touch is swallowed by
     * onCellClick.
     */
    private boolean ignoreNextTap;
    /**
     * useHint lowers this down to 0 and resetHints restores it to maxHints. Its parity picks which
     * face image useHint shows.
     */
    private int hintsLeft = 10;
    private final int maxHints = 10;
    /**
     * Face resource id saved on touch down and put back on touch up. 0 means nothing is restored.
     */
    private int savedTouchAction;
    /**
     * Limits a round to one revive offer. Only onRestartPressed clears it, so a second mine hit in
     * the same round ends the game.
     */
    private boolean reviveOffered;
    /**
     * The running countdown of the revive dialog. It is null when no countdown is pending, and
     * cancelReviveTimer keeps it that way after cancelling.
     */
    private CountDownTimer reviveTimer;
    /**
     * Static, so the hit cell survives between the revive dialog, the ad and onRewardGranted. It
     * is cleared once the boom or the flag has been applied, so the mine is handled only once.
     */
    private static ReviveSnapshot pendingRevive;
    /**
     * Static and set just before each showAd call. onRewardGranted reads it to choose between the
     * hint and revive rewards.
     */
    private static AdsManager.RewardType rewardType = AdsManager.RewardType.Hint;
    /**
     * Static, so restoreStats runs on the first applySettings call in the process only, not once
     * per controller.
     */
    private static boolean s_firstLoad = false;

    /**
     * activity, minesweeper and boardView are fields inherited from PlayMode. Every other method
     * here dereferences them.
     */
    public GameController(PlayActivity activity1, Game minesweeper1, BoardView boardView1) {
        activity = activity1;
        minesweeper = minesweeper1;
        boardView = boardView1;
    }

    /**
     * Reached from the new-game handlers while the activity is in its restoring state.
     */
    private void showHintDialog() {
        AlertDialog.Builder showAds = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        showAds.setMessage(R.string.needHint);
        showAds.setPositiveButton(activity.getString(R.string.btnWatchVideo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The type must be set before showAd so that the reward callback runs giveHint.
                rewardType = AdsManager.RewardType.Hint;
                activity.showAd("Hint");
                activity.applyFullscreen();
            }
        });
        showAds.setNegativeButton(activity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                activity.applyFullscreen();
            }
        });
        showAds.show();
    }

    private void showNewGameDialog() {
        AlertDialog.Builder newGameDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        newGameDialog.setMessage(R.string.startNewGame);
        newGameDialog.setPositiveButton(activity.getString(R.string.btnOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // clearSavedGame also starts a fresh game with the current preset, so the redraw
                // shows the new board.
                clearSavedGame();
                activity.redrawBoard();
                activity.applyFullscreen();
            }
        });
        newGameDialog.setNegativeButton(activity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                activity.applyFullscreen();
            }
        });
        newGameDialog.show();
    }

    private void cancelReviveTimer() {
        if (reviveTimer != null) {
            reviveTimer.cancel();
            reviveTimer = null;
        }
    }

    /**
     * Undoes useHint. It acts only while the restoring flag is set: it clears the flag, shows the
     * smiling face and refills hintsLeft.
     */
    private void resetHints() {
        if (!activity.isRestoring())
            return;
        activity.setRestoring(false);
        activity.showSmileFace();
        hintsLeft = maxHints;
    }

    /**
     * Ends the round on a mine: the streak goes to 0, every unflagged cell is opened, and the game
     * is over and not won. openCell, flagCell and onSetup stop acting after this.
     */
    private void triggerBoom(int x, int y) {
        // A mine hit breaks the win streak of the current difficulty level.
        LevelStats stats = LevelStats.getInstance();
        stats.setCurrentLevel(minesweeper.getDifficulty());
        stats.setStreak(0);

        // The hit row and column are stored on the game through setErrors and setStepCount.
        minesweeper.setErrors(x);
        minesweeper.setStepCount(y);
        // The board is opened before setOver, and everything that checks isOver then stops acting.
        revealAllMines(x, y);
        minesweeper.setOver(true);
        minesweeper.setWon(false);
        activity.logEvent("DO_BOOM");
    }

    private void openWinScreen() {
        minesweeper.setOver(true);
        minesweeper.setWon(true);
        // startTime counts seconds, one per onSetup call. For example, 95 becomes 95000 ms for the
        // win screen.
        long millis = minesweeper.getStartTime() * 1000L;
        int difficulty = minesweeper.getDifficulty();
        int mines = minesweeper.getTotalMines();
        int width = minesweeper.getWidth();
        int height = minesweeper.getHeight();

        Intent intent = new Intent(activity, WinActivityGLES.class);
        intent.putExtra("TimerMS", millis);
        intent.putExtra("difficult", difficulty);
        intent.putExtra("kolichestvoMin", mines);
        // Counts the safe cells. A 9×9 board with 10 mines reports 81 - 10 = 71.
        intent.putExtra("fieldsOpend", width * height - mines);
        GamePrefs.recordDifficultSolved(activity, difficulty);
        startActivitySafely(activity, intent);
        // A daily game also closes the play activity after launching the win screen.
        if (gameType == GameStyle.DAILY) {
            onDailyFinish();
            activity.finish();
        }
    }

    private void onDailyFinish() {
    }

    /**
     * x is the row and y the column of the mine that was hit.
     */
    private void revealAllMines(int x, int y) {
        activity.showSorrowFace();
        int height = minesweeper.getHeight();
        int width = minesweeper.getWidth();
        Cell t;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                t = minesweeper.getCell(i, j);
                t.setPressed(false);
                // Flags stay in place. A flag on a cell that is not a mine is marked misflagged so
                // it can be drawn as wrong.
                if (t.isFlagged()) {
                    if (!t.isMine())
                        t.setMisflagged(true);
                    continue;
                }
                if (!t.isQuestioned()) {
                    t.setQuestioned(true);
                }
            }
        }

        // The hit cell is handled after the loop and is also set revealed, which sets it apart
        // from the other opened mines.
        t = minesweeper.getCell(x, y);
        t.setQuestioned(true);
        t.setRevealed(true);
    }

    /**
     * Runs only when the activity is available or already restoring. It sets restoring so that a
     * later resetHints undoes it.
     */
    private void useHint() {
        if (!(activity.isAvailable() || activity.isRestoring()))
            return;
        activity.setRestoring(true);
        // The image follows the parity of hintsLeft before the decrement. At 10 it shows hint2 and
        // drops to 9, the next call shows hint, and at 0 it stays on hint2.
        int imageId = hintsLeft <= 0 ? R.drawable.hint2 : hintsLeft % 2 == 1 ? R.drawable.hint : R.drawable.hint2;
        activity.setFaceBackground(imageId);
        if (hintsLeft > 0) hintsLeft--;
    }

    /**
     * Called by onSetup when hintDelay reaches 0. It removes the highlights left by giveHint's
     * revealMines.
     */
    private void newBoard() {
        resetTimerState();
        minesweeper.clearHighlights();
        activity.redrawBoard();
    }

    private void saveGame() {
        SharedPreferences prefs = activity.getSharedPrefs();
        new GameStorage(GameVariant.MINESWEEPER).saveGame(prefs, minesweeper);
    }

    private void saveStats() {
        SharedPreferences prefs = activity.getSharedPrefs();
        new GameStorage(GameVariant.MINESWEEPER).saveStatistics(prefs, LevelStats.getInstance());
    }

    /**
     * When nothing is loaded, the current LevelStats singleton is kept.
     */
    private void restoreStats() {
        SharedPreferences prefs = activity.getSharedPrefs();
        LevelStats stats = new GameStorage(GameVariant.MINESWEEPER).loadStatistics(prefs);
        if (stats != null)
            LevelStats.setInstance(stats);
    }

    /*
     * reveal the given cell and recurse if it was empty
     */
    private void floodReveal(int x, int y) {
        if (minesweeper.getCell(x, y).isFlagged()) return;
        if (minesweeper.getCell(x, y).isQuestioned()) return;

        minesweeper.getCell(x, y).setQuestioned(true);
        // Each newly opened cell lowers the safe-cell count once. checkWon waits for this count to
        // reach 0.
        minesweeper.setSafeCellsLeft(minesweeper.getSafeCellsLeft() - 1);
        // Open all neighbour cells that are not yet open
        int width = minesweeper.getWidth();
        int height = minesweeper.getHeight();

        // get neighbouring cells coord ranges

        int minCol = (y == 0) ? 0 : y - 1;
        int minRow = (x == 0) ? 0 : x - 1;

        // Account for right and bottom sides
        int maxCol = (y == width - 1) ? y : y + 1;
        int maxRow = (x == height - 1) ? x : x + 1;

        for (int i = minRow; i <= maxRow; i++) {
            for (int j = minCol; j <= maxCol; j++) {
                // The centre cell is already opened and is skipped. Empty neighbours recurse, and
                // a flagged one then stops at the checks at the top.
                if (minesweeper.getCell(i, j).isQuestioned()) continue;
                if (minesweeper.getCell(i, j).getAdjacentCount() == 0) floodReveal(i, j);
                else if (!minesweeper.getCell(i, j).isFlagged()) {
                    minesweeper.getCell(i, j).setQuestioned(true);
                    minesweeper.setSafeCellsLeft(minesweeper.getSafeCellsLeft() - 1);
                }
            }
        }
    }

    /**
     * The standard preset clears any custom size. The other presets fix the rows and columns, and
     * an unknown preset changes no size.
     */
    private void applyDifficulty(Preset preset) {
        switch (preset) {
            case standard:
                minesweeper.setFinished(false);
                minesweeper.clearCustomSize();
                activity.redrawBoard();
                break;
            case easy_9_9:
                minesweeper.setFinished(false);
                minesweeper.setCustomSize(9, 9);
                break;
            case medium_16_16:
                minesweeper.setFinished(false);
                minesweeper.setCustomSize(16, 16);
                break;
            case expert_16_30:
                minesweeper.setFinished(false);
                minesweeper.setCustomSize(16, 30);
                break;
            default:
                break;
        }

        // The board input handlers ignore touches while isDirty is false.
        activity.setDirty(false);
        resetTimerState();
        // Starts a new game with the chosen preset and clears the saved-game flag.
        clearSavedGame();
        activity.redrawBoard();
        activity.applyFullscreen();
    }

    /*
     * open a cell; on a mine either offer a revive or end the game
     */
    private void openCell(Cell t) {
        // Nothing happens once the round is over, which is after a boom or a win.
        if (minesweeper == null || minesweeper.isOver()) {
            return;
        }

        // The first open or flag starts the round.
        boolean firstTap = !minesweeper.isRoundStarted();
        if (firstTap) {
            minesweeper.setRoundStarted(true);
        }

        if (t.isFlagged()) {
            return;
        }

        // Tapping an opened cell chords: its unflagged neighbours open once enough flags surround
        // it.
        if (t.isQuestioned()) {
            openNeighbours(t);
            return;
        }

        // The mine is moved before the mine test below, so the test sees the new layout.
        if (firstTap) {
            relocateMine(t);
        }

        if (t.isMine()) {
            double revivePercent = AdTiming.getRevivePercent();
            // A revive needs a configured percentage above 0, no earlier offer this round, and an
            // available activity.
            if (!reviveOffered && revivePercent > 0 && activity.isAvailable()) {
                int minesTotal = minesweeper.getTotalMines();
                // Uses the share of flags placed. With 10 mines and 4 flags left, the share is 1 -
                // 4/10 = 0.6, which meets a revive percentage of 0.5.
                double percentMines = 1 - minesweeper.getMinesLeft() / (double) minesTotal;
                if (MathUtil.clamp(0d, 1d, percentMines) >= revivePercent) {
                    reviveOffered = true;
                    // The snapshot stores the board width and height so a rotation before the
                    // reward can be detected.
                    pendingRevive = new ReviveSnapshot(t, minesweeper.getWidth(), minesweeper.getHeight());
                    showReviveDialog();
                } else {
                    triggerBoom(t.getRow(), t.getColumn());
                    activity.redrawBoard();
                }
            } else {
                triggerBoom(t.getRow(), t.getColumn());
                activity.redrawBoard();
            }
            return;
        }

        // A numbered cell opens alone. An empty cell floods its area.
        if (!t.isQuestioned() && t.getAdjacentCount() > 0) {
            t.setQuestioned(true);
            minesweeper.setSafeCellsLeft(minesweeper.getSafeCellsLeft() - 1);
        } else {
            floodReveal(t.getRow(), t.getColumn());
        }

        // The win check runs only after a safe cell has been opened.
        if (checkWon()) {
            openWinScreen();
        }

        activity.redrawBoard();
    }

    /**
     * Once the round has started, a restoring state shows the hint dialog, a finished round
     * restarts at once, and an unfinished one asks first. An unstarted round restarts without
     * asking.
     */
    private void onNewGameRequested() {
        if (minesweeper.isRoundStarted()) {
            if (activity.isRestoring()) {
                showHintDialog();
            } else if (minesweeper.isOver()) {
                clearSavedGame();
                activity.redrawBoard();
            } else {
                showNewGameDialog();
            }
        } else {
            clearSavedGame();
            activity.redrawBoard();
        }

        activity.showSmileFace();
        resetTimerState();
    }

    /**
     * Unlike onNewGameRequested, the round-over check and the confirm dialog apply even before the
     * first move.
     */
    private void onDailyNewGameRequested() {
        if (minesweeper.isRoundStarted() && activity.isRestoring()) {
            showHintDialog();
        } else if (minesweeper.isOver()) {
            clearSavedGame();
            activity.redrawBoard();
        } else {
            showNewGameDialog();
        }

        activity.showSmileFace();
        resetTimerState();
    }


    /*
     * move the mine at the location to another place that
     * is not in the vicinity of the first click
     */
    private void relocateMine(Cell t) {
        // Runs once per round on the first open, so the total counts rounds played at this
        // difficulty.
        LevelStats stats = LevelStats.getInstance();
        stats.setCurrentLevel(minesweeper.getDifficulty());
        stats.setTotal(stats.getTotal() + 1);

        int y = t.getColumn();
        int x = t.getRow();
        // With the first-tap-field option, every mine in the 3×3 block around the tap is moved, so
        // the tap opens an empty area.
        if (GamePrefs.isFirstTapField(activity)) {
            // Returns when the tapped cell is already a non-mine with a count of 0, since there is
            // nothing to clear.
            if (!(t.isMine() || t.getAdjacentCount() != 0))
                return;
            int minCol = (y == 0) ? y : y - 1;
            int minRow = (x == 0) ? x : x - 1;
            int maxCol = (y == minesweeper.getWidth() - 1) ? y : y + 1;
            int maxRow = (x == minesweeper.getHeight() - 1) ? x : x + 1;
            // Counts are zeroed before mines move and recomputed once afterwards.
            minesweeper.resetAdjacentCounts();
            for (int i = minRow; i <= maxRow; i++) {
                for (int j = minCol; j <= maxCol; j++) {
                    if (!minesweeper.getCell(i, j).isMine())
                        continue;

                    int x2 = x, y2 = y;
                    // Draws random cells until one lies outside the cleared block and
                    // isEnclosedByMines is false for it.
                    while ((minCol <= y2 && y2 <= maxCol && minRow <= x2 && x2 <= maxRow) || minesweeper.isEnclosedByMines(x2, y2)) {
                        x2 = minesweeper.randomInt(minesweeper.getHeight());
                        y2 = minesweeper.randomInt(minesweeper.getWidth());
                    }
                    minesweeper.getCell(x2, y2).setMine(true);
                    minesweeper.getCell(i, j).setMine(false);
                }
            }
            minesweeper.computeAdjacentCounts();
        } else {
            // Without the option, only the tapped mine is moved, to a random cell for which
            // isEnclosedByMines is false.
            if (!minesweeper.getCell(x, y).isMine())
                return;
            minesweeper.resetAdjacentCounts();
            // In this branch x2 is a column and y2 a row, so the cell is read as (y2, x2).
            int x2 = minesweeper.randomInt(minesweeper.getWidth());
            int y2 = minesweeper.randomInt(minesweeper.getHeight());
            while (minesweeper.isEnclosedByMines(y2, x2)) {
                x2 = minesweeper.randomInt(minesweeper.getWidth());
                y2 = minesweeper.randomInt(minesweeper.getHeight());
            }
            minesweeper.getCell(y2, x2).setMine(true);
            minesweeper.getCell(x, y).setMine(false);
            minesweeper.computeAdjacentCounts();
        }
    }

    /**
     * Zeroes the idle counter that onSetup raises. Every user action calls this, and it also
     * undoes a running useHint.
     */
    private void resetTimerState() {
        activity.setElapsedMillis(0);
        if (activity.isRestoring()) resetHints();
    }

    private boolean checkWon() {
        // No win is possible while safe cells remain or after the round is over.
        if (minesweeper.getSafeCellsLeft() > 0) return false;
        // If the round is over don't do anything yet further
        if (minesweeper.isOver()) return false;

        boolean won = true;
        int height = minesweeper.getHeight();
        int width = minesweeper.getWidth();
        // Read once, so the check below uses the count from before this loop; toggleFlag refuses
        // further flags once the live count reaches 0.
        int minRemaining = minesweeper.getMinesLeft();
        Cell t;

        for (int x = 0; x <= height - 1; x++) {
            for (int y = 0; y <= width - 1; y++) {
                t = minesweeper.getCell(x, y);

                // Once all safe cells are open, each remaining mine is flagged automatically.
                if (minRemaining > 0 && !t.isFlagged() && t.isMine())
                    toggleFlag(t);

                // The round is won only if every cell ends up opened or flagged.
                won = won && (t.isQuestioned() || t.isFlagged());
            }
        }
        activity.showMineCount(minesweeper.getMinesLeft());
        return won;
    }

    /**
     * Returns false without acting when PlayActivity's flag is already set. Otherwise it sets the
     * flag and launches the review flow, so it runs once while the flag stays set.
     */
    public boolean showRewardAd() {
        if (PlayActivity.isEnabled()) {
            return false;
        }
        PlayActivity.setEnabled(true);
        ReviewHelper.launchReviewFlow(activity);
        return true;
    }

    /**
     * Shows a 10-second countdown. Watching the ad leads to onRewardGranted, while Cancel or a
     * timeout ends the round with a boom on the saved cell.
     */
    public void showReviveDialog() {
        View v = activity.getLayoutInflater().inflate(R.layout.revive_dialog, null);
        TextView counter = v.findViewById(R.id.reviveCounter);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        // The negative button is the watch-video choice. It stops the countdown so that a timeout
        // cannot end the round during the ad.
        builder.setNegativeButton(activity.getString(R.string.btnWatchVideo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                cancelReviveTimer();
                rewardType = AdsManager.RewardType.Revive;
                activity.showAd("Revive");
                activity.applyFullscreen();
            }
        });
        // The positive button is Cancel and ends the round at once.
        builder.setPositiveButton(activity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                cancelReviveTimer();
                if (pendingRevive != null) {
                    // getCol returns the cell's row and getRow its column, so the boom receives
                    // row, column.
                    triggerBoom(pendingRevive.getCol(), pendingRevive.getRow());
                    pendingRevive = null;
                    activity.redrawBoard();
                }
                activity.applyFullscreen();
            }
        });
        builder.setView(v);
        final Dialog reviveDialog = builder.create();
        // Not cancelable, so back cannot close it without a choice.
        reviveDialog.setCancelable(false);

        // Any earlier countdown is stopped so it cannot fire against this dialog.
        cancelReviveTimer();
        // Ten seconds in total, with the label updated every 500 ms.
        reviveTimer = new CountDownTimer((long) (10 * 1000), (long) 500) {
            public void onTick(long millisUntilFinished) {
                if (counter != null) {
                    // Truncates, so 9600 ms remaining shows as 9.
                    long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    counter.setText(String.valueOf(sec));
                }
            }

            // On timeout, the dialog closes and the round ends unless a button has already cleared
            // pendingRevive.
            public void onFinish() {
                reviveTimer = null;
                if (reviveDialog != null && reviveDialog.isShowing())
                    reviveDialog.dismiss();
                if (pendingRevive != null) {
                    triggerBoom(pendingRevive.getCol(), pendingRevive.getRow());
                    pendingRevive = null;
                    activity.redrawBoard();
                }
                activity.applyFullscreen();
            }
        };
        reviveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.applyFullscreen();
            }
        });
        reviveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.applyFullscreen();
            }
        });
        // The countdown begins only when the dialog is visible.
        reviveDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (reviveTimer != null) {
                    reviveTimer.start();
                }
            }
        });
        reviveDialog.show();
    }

    /**
     * onBackPressed has already saved the game, so Save only closes the activity.
     */
    public void showQuitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        dialog.setMessage(R.string.quitmessage);
        dialog.setPositiveButton(activity.getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                activity.finish();
            }
        });
        dialog.setNeutralButton(activity.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                activity.applyFullscreen();
            }
        });
        dialog.show();
    }

    /*
     * deletes state
     */
    private void clearSavedGame() {
        SharedPreferences prefs = activity.getSharedPrefs();
        GameVariant gameVariant = GameVariant.MINESWEEPER;
        // The key is the prefix joined with the enum name of the variant.
        boolean gameWaiting = prefs.getBoolean("gameSaved_pk" + gameVariant, false);

        if (gameWaiting) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("gameSaved_pk" + gameVariant, false);
            editor.apply();
        }

        // A new game starts whether or not a saved game was flagged.
        activity.startGame(gameVariant, minesweeper.getPreset());
        resetTimerState();
    }

    /**
     * Returns false on every path. Its effect is only the flag change and the redraw.
     */
    public boolean flagCell(Cell t) {
        if ((minesweeper == null) || (minesweeper.isOver()))
            return false;

        if (!minesweeper.isRoundStarted())
            minesweeper.setRoundStarted(true);

        // toggleFlag fails on an opened cell, which it chords instead, and when no flags are left.
        if (!toggleFlag(t)) {
            // Can't flag
            activity.redrawBoard();
            return false;
        }

        activity.showMineCount(minesweeper.getMinesLeft());
        if (checkWon())
            openWinScreen();
        activity.redrawBoard();
        return false;
    }

    /**
     * Chording: if the flagged neighbours cover the cell's count, every unopened, unflagged
     * neighbour is opened.
     */
    public void openNeighbours(Cell t) {
        // x is the column and y the row here, the reverse of floodReveal.
        int x = t.getColumn();
        int y = t.getRow();
        int count = t.getAdjacentCount();

        // Check columns and rows are not out of bounds
        int maxCol = minesweeper.getWidth() - 1;
        int maxRow = minesweeper.getHeight() - 1;

        int minCol = (x == 0) ? 0 : x - 1;
        int minRow = (y == 0) ? 0 : y - 1;
        maxCol = (x == maxCol) ? maxCol : x + 1;
        maxRow = (y == maxRow) ? maxRow : y + 1;

        for (int i = minRow; i <= maxRow; i++) {
            for (int j = minCol; j <= maxCol; j++) {
                // Subtracts one for each flagged neighbour that is not opened.
                if (!(minesweeper.getCell(i, j).isQuestioned()))
                    if (minesweeper.getCell(i, j).isFlagged())
                        count -= 1;
            }
        }

        // A 2 with two flags around it reaches 0 and opens the rest. Extra flags give a negative
        // count, which also opens.
        if (count > 0)
            return;

        for (int i = minRow; i <= maxRow; i++) {
            for (int j = minCol; j <= maxCol; j++) {
                // Opens through openCell, so a wrong flag can open a mine and trigger the boom or
                // revive path.
                if (!(minesweeper.getCell(i, j).isQuestioned() | minesweeper.getCell(i, j).isFlagged())) {
                    openCell(minesweeper.getCell(i, j));
                }
            }
        }
    }

    /**
     * Returns true only if a flag was placed or removed. An opened cell is chorded instead.
     */
    public boolean toggleFlag(Cell cell) {
        int minesLeft;
        if (cell.isQuestioned()) {
            openNeighbours(cell);
            return false;
        }

        minesLeft = minesweeper.getMinesLeft();
        if (cell.isFlagged()) {
            cell.setFlagged(false);
            // Removing a flag returns it to the flags-left counter.
            minesLeft++;
        } else if (minesLeft > 0) {
            minesLeft--;
            minesweeper.getCell(cell.getRow(), cell.getColumn()).setFlagged(true);
        } else {
            // With no flags left, a new flag is refused.
            return false;
        }

        minesweeper.setMinesLeft(minesLeft);

        return true;
    }

    /**
     * With mode true, the unopened and unflagged cells in the 3×3 block are pressed. With mode
     * false, any pressed cell there is released.
     */
    public void highlightNeighbours(Cell c, boolean mode) {
        if (c == null)
            return;
        int x = c.getColumn();
        int y = c.getRow();

        // Check columns and rows are not out of bounds
        int width = minesweeper.getWidth();
        int height = minesweeper.getHeight();

        int minCol = (x == 0) ? 0 : x - 1;
        int minRow = (y == 0) ? 0 : y - 1;
        int maxCol = (x == width - 1) ? x : x + 1;
        int maxRow = (y == height - 1) ? y : y + 1;
        boolean dirty = false;

        Cell cell;
        for (int i = minRow; i <= maxRow; i++) {
            for (int j = minCol; j <= maxCol; j++) {
                cell = minesweeper.getCell(i, j);
                if (mode) {
                    if (cell.isQuestioned() || cell.isFlagged()) continue;
                    cell.setPressed(true);
                    dirty = true;
                } else if (cell.isPressed()) {
                    cell.setPressed(false);
                    dirty = true;
                }
            }
        }

        // The redraw happens only if a cell actually changed.
        if (dirty)
            activity.redrawBoard();
    }

    @Override
    public boolean onBackPressed() {
        // Daily games leave without saving or asking.
        if (gameType == GameStyle.DAILY) {
            return true;
        }

        // A round in progress is saved and the quit dialog is shown. It returns false in that
        // case.
        if (minesweeper.isRoundStarted() && !minesweeper.isOver()) {
            saveGame();
            showQuitDialog();
            return false;
        }
        return true;
    }

    /**
     * Each call adds one to startTime, which is shown as seconds. Nothing runs once the round is
     * over or won.
     */
    @Override
    public void onSetup() {
        if (minesweeper == null || activity == null) {
            return;
        }

        // A finished round stops the clock.
        if (minesweeper.isOver() || minesweeper.isWon())
            return;

        if (minesweeper.isRoundStarted()) {
            // The seconds counter moves only after the first move.
            long seconds = minesweeper.getStartTime() + 1;

            minesweeper.setStartTime(seconds);
            activity.showTime(seconds * 1000L);

            // Idle counter. After 10 calls with no user action, useHint runs on each further call,
            // and before that resetHints runs.
            long elapsed = activity.getElapsedMillis() + 1;
            activity.setElapsedMillis(elapsed);
            if (elapsed >= 10)
                useHint();
            else
                resetHints();
        }

        // After giveHint sets 3, the highlights are cleared on the fourth call, and the counter
        // then rests at -1.
        if (hintDelay >= 0) {
            if (hintDelay == 0)
                newBoard();
            hintDelay--;
        }
    }

    @Override
    public void onRestartPressed(View view) {
        // A restart allows a new revive offer.
        reviveOffered = false;
        if (gameType == GameStyle.DAILY) {
            onDailyNewGameRequested();
        } else {
            onNewGameRequested();
        }
    }

    @Override
    public void onViewPressed(View v) {
        // Flips the mode. With isHintsEnabled true a tap opens, and with it false a tap flags.
        boolean mode = !minesweeper.isHintsEnabled();
        setMarkMode(mode);
        resetTimerState();
    }

    @Override
    public void onViewReleased(View v) {
        // Opens the preferences screen. Its changes come back through applySettings.
        android.content.Intent settingsActivity = new android.content.Intent(v.getContext(), PrefOptions.class);
        startActivitySafely(activity, settingsActivity);
        resetTimerState();
    }

    public void setMarkMode(boolean mode) {
        minesweeper.setHintsEnabled(mode);
        activity.setFlagMineSwitch(mode);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown so the revive timeout does not end the round while the screen is
        // stopped.
        cancelReviveTimer();
    }

    @Override
    public void onCellClick(int row, int col) {
        // Checked first, so the flag is cleared even if a later guard returns.
        if (ignoreNextTap) {
            ignoreNextTap = false;
            return;
        }

        if (!activity.isDirty()) {
            return;
        }

        Cell cell = minesweeper.findCellAt(row, col);
        if (cell == null) {
            return;
        }
        resetTimerState();
        // A tap opens in open mode and flags otherwise. A long press does the reverse.
        if (minesweeper.isHintsEnabled()) {
            openCell(cell);
        } else {
            flagCell(cell);
        }
    }

    @Override
    public void onCellLongPress(int row, int col) {
        if (!activity.isDirty()) {
            return;
        }

        Cell cell = minesweeper.findCellAt(row, col);
        if (cell == null) {
            return;
        }

        if (minesweeper.isOver()) {
            return;
        }

        // Set before acting so that the tap the same touch sends afterwards is ignored.
        ignoreNextTap = true;
        resetTimerState();
        activity.playTone();
        activity.vibrate();
        if (minesweeper.isHintsEnabled()) {
            flagCell(cell);
        } else {
            openCell(cell);
        }
    }

    @Override
    public void onCellDrag(int row, int col, int action) {
        if (!activity.isDirty()) {
            return;
        }

        // Only press and release matter. Other actions leave the highlight as it is.
        switch(action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                highlightNeighbours(dragCell, false);
                dragCell = null;
                break;
            case MotionEvent.ACTION_DOWN:
                Cell cell = minesweeper.findCellAt(row, col);
                // The neighbours are pressed only for opened cells, as a chording preview.
                if (cell != null && cell.isQuestioned()) {
                    dragCell = cell;
                    highlightNeighbours(cell, true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameType == GameStyle.DAILY) {
            onDailyFinish();
        }
    }

    @Override
    public void applySettings() {
        super.applySettings();

        // In daily games the settings never change the board.
        if (gameType == GameStyle.DAILY) {
            if (!dailyRewardClaimed) {
                dailyRewardClaimed = true;
            }
            activity.applyFullscreen();
        } else {
            SharedPreferences prefs = activity.getSharedPrefs();
            // A missing or unparsable value falls back to difficulty 1.
            int difficult = Game.parseIntOrDefault(prefs.getString("difficultStr", "1"), 1);
            boolean needLoadGame = difficult != minesweeper.getDifficulty();
            Game.Preset preset = minesweeper.getPreset();
            float cellSize = prefs.getFloat("usedCellSize", minesweeper.getScale());
            // A cell-size change rebuilds the board only for the standard preset, whose size
            // follows the cell size.
            needLoadGame |= preset == Game.Preset.standard && cellSize != minesweeper.getScale();

            Preset newDifficulty = GamePrefs.getBoardType(activity);
            // A changed difficulty, board size or preset starts a new game with the preset from
            // the preferences.
            if (needLoadGame || (preset != newDifficulty)) {
                applyDifficulty(newDifficulty);
            } else if (minesweeper.isWon() && !activity.isTapMode()) {
                if (!showRewardAd()) {
                    activity.applyFullscreen();
                }
            } else {
                activity.applyFullscreen();
            }
        }

        if (!s_firstLoad) {
            s_firstLoad = true;
            restoreStats();
        }
    }

    /**
     * Calls revealMines, then lets onSetup clear the highlights through newBoard after hintDelay
     * counts down.
     */
    private void giveHint() {
        resetTimerState();
        hintDelay = 3;
        minesweeper.revealMines();
        activity.redrawBoard();
    }

    @Override
    public void onRewardGranted() {
        // rewardType is the value set when the last ad was shown.
        switch (rewardType) {
            case Revive:
                final Runnable flag = new Runnable() {
                    public void run() {
                        if (pendingRevive != null) {
                            // The hit mine is flagged instead of exploding, and only if the board
                            // still matches the snapshot, remapped after a rotation.
                            if (pendingRevive.matchesAfterRotation(minesweeper)) {
                                flagCell(pendingRevive.getCell());
                            }
                            pendingRevive = null;
                        }
                    }
                };
                activity.runOnUiThread(flag);
                break;

            case Hint:
                final Runnable helpFunction = new Runnable() {
                    public void run() {
                        giveHint();
                    }
                };
                activity.runOnUiThread(helpFunction);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSave() {
        // Daily games are not saved, but statistics are saved for every game type.
        if (gameType != GameStyle.DAILY) {
            saveGame();
        }
        saveStats();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // While the finger is down, the confused face is shown, and the saved face comes back on
        // release.
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                savedTouchAction = activity.getFaceResource();
                activity.showConfusedFace();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (savedTouchAction != 0) {
                    activity.setFaceBackground(savedTouchAction);
                }
                break;
        }
        // Returns false, so the touch is not consumed and still reaches the view.
        return false;
    }

    @Override
    public void onGameEnd() {
        // Cleared before unhighlighting so the field never points to a finished drag.
        Cell dc = dragCell;
        dragCell = null;
        if (dc != null)
            highlightNeighbours(dc, false);
    }

    /**
     * Built with the board width and height, so the row field holds the width and the col field
     * the height.
     */
    private static class ReviveSnapshot {
        private final Cell cell;
        private final int row;
        private final int col;

        public ReviveSnapshot(Cell cell, int row, int col) {
            this.cell = cell;
            this.row = row;
            this.col = col;
        }

        public Cell getCell() {
            return cell;
        }

        /**
         * Returns the cell's column. getCol below returns its row.
         */
        public int getRow() {
            return cell.getColumn();
        }

        public int getCol() {
            return cell.getRow();
        }

        // checks the board size still fits and remaps the cell if the board was rotated since
        public boolean matchesAfterRotation(Game game) {
            int currentWidth = game.getWidth();
            int currentHeight = game.getHeight();
            // The same size means no change. Swapped sizes mean a rotation, and anything else is
            // rejected.
            if (row == currentWidth && col == currentHeight) {
                return true;
            }
            if (row != currentHeight || col != currentWidth) {
                return false;
            }
            int orientation = PlayActivity.currentOrientation();
            if (orientation == -1) {
                return false;
            }
            // In orientation 0 with a wide saved board (width 30, height 16), the cell at row 2,
            // column 5 moves to row 5, column 16 - 2 - 1 = 13.
            if (orientation == 0) {
                if (row > col) {
                    int oldX = cell.getRow();
                    int oldY = cell.getColumn();
                    cell.setRow(oldY);
                    cell.setColumn(col - oldX - 1);
                }
            } else if (row < col) {
                int oldX = cell.getRow();
                int oldY = cell.getColumn();
                // Otherwise, with a tall saved board (width 16, height 30), the cell at row 20,
                // column 3 moves to row 16 - 3 - 1 = 12, column 20.
                cell.setRow(row - oldY - 1);
                cell.setColumn(oldX);
            }
            return true;
        }
    }

    /**
     * Writes a debug log line, then starts the activity. A null intent is skipped without starting
     * anything.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        context.startActivity(intent);
    }
}
