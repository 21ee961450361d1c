/*
 * Runs a minesweeper variant where the goal is to open mines. Tapping a mine lowers the mines-left
 * count and opens numbered cells around it, and reaching zero mines left wins. Tapping a safe cell
 * spends one unit of a safe-cell budget, which is shown as time. When that budget reaches zero, a
 * revive dialog counts down ten seconds and offers an ad reward that sets the budget to five. If
 * the countdown ends, or the player cancels, the board is revealed as a loss. The round begins by
 * opening about 12% of the cells, chosen at random among cells with a nonzero count. A long press
 * toggles a mark that blocks taps on that cell.
 */
package dalmelix.minesweeper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ads.applovin.AdsManager;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DetonationPlay extends PlayMode {

  /**
   * Used both when restarting and when a new game is confirmed, so a detonation restart always
   * uses the 16×16 preset.
   */
  public static final Game.Preset defaultDifficulty = Game.Preset.medium_16_16;

  /**
   * Static, so the value is shared by every instance. It is set just before the ad is requested
   * and read back in onRewardGranted.
   */
  private static AdsManager.RewardType rewardType = AdsManager.RewardType.Revive;

  /**
   * Set by a long press so that the next onCellClick is ignored once; the click handler then
   * clears it.
   */
  private boolean skipNextClick;
  /**
   * The running revive countdown, or null. Both cancelReviveTimer and onFinish clear it, and
   * onStop cancels it.
   */
  private CountDownTimer reviveTimer;
  /**
   * Lets saveAimHintChoice write the preference only once per showing of the aim dialog.
   */
  private boolean hintShown;


  public DetonationPlay(PlayActivity activity, Game minesweeper, BoardView boardView) {
    this.activity = activity;
    this.minesweeper = minesweeper;
    this.boardView = boardView;
  }

  private void showNewGameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
    builder.setMessage(R.string.startNewGame);
    builder.setPositiveButton(activity.getString(R.string.btnOk),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // restartGame clears the saved flag before starting the new game.
            restartGame();
              activity.redrawBoard();
              activity.applyFullscreen();
          }
        });
    builder.setNegativeButton(activity.getString(R.string.btnCancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
              activity.applyFullscreen();
            }
        });
    builder.show();
  }

  private void showReviveDialog() {
    View titleView = activity.getLayoutInflater().inflate(R.layout.revive_dialog_detonation, null);
    TextView counterView = titleView.findViewById(R.id.reviveCounter);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
    builder.setView(titleView);
    AlertDialog dialog = builder.create();
    dialog.setCancelable(false);
    // Any previous countdown is cancelled first, so two timers never run for this instance at the
    // same time.
    cancelReviveTimer();
    // Runs for 10 seconds with a tick every 500 ms. toSeconds truncates, so 9600 ms left is shown
    // as 9.
    reviveTimer = new CountDownTimer(10000, 500) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (counterView != null) {
          counterView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
        }
      }

      @Override
      public void onFinish() {
        // Cleared before the dialog is dismissed, so a later cancelReviveTimer finds nothing to
        // cancel.
        reviveTimer = null;
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
        revealBoard();
        activity.redrawBoard();
          activity.applyFullscreen();
      }
    };
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
          activity.applyFullscreen();
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
          activity.applyFullscreen();
      }
    });
    // The countdown starts only once the dialog is actually on screen, not when it is created.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        if (reviveTimer != null) {
          reviveTimer.start();
        }
      }
    });
    Button cancelBtn = titleView.findViewById(R.id.btnCancel);
    if (cancelBtn != null) {
      cancelBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          cancelReviveTimer();
          revealBoard();
          activity.redrawBoard();
          activity.applyFullscreen();
          // cancel also triggers the dismiss listener, which applies fullscreen again.
          dialog.cancel();
        }
      });
    }
    Button watchVideoBtn = titleView.findViewById(R.id.btnWatchVideo);
    if (watchVideoBtn != null) {
      watchVideoBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stopping the timer first means the board is not revealed while the ad plays. The
          // budget is restored later in onRewardGranted.
          cancelReviveTimer();
          rewardType = AdsManager.RewardType.Revive;
          activity.showAd("ASKREVIVE");
            activity.applyFullscreen();
            dialog.cancel();
          }
      });
    }
      dialog.show();
  }

  private void cancelReviveTimer() {
    if (reviveTimer != null) {
      reviveTimer.cancel();
      reviveTimer = null;
    }
  }

  /**
   * Mines left is checked first, so a tap that both takes the last mine and uses the last safe
   * cell counts as a win. When the activity is not available, the loss is applied without showing
   * the dialog.
   */
  private void checkGameEnd() {
    if (minesweeper.getMinesLeft() == 0) {
      minesweeper.setOver(true);
      minesweeper.setWon(true);
      activity.showSmileFace();
      onGameWon();
      return;
    }
    if (minesweeper.getSafeCellsLeft() <= 0) {
      if (activity.isAvailable()) {
        showReviveDialog();
      } else {
        revealBoard();
      }
    }
  }

  private void onGameWon() {

  }


  /**
   * In fill mode the depth is never checked, so the flood stops only at the board edge, at opened
   * cells, or at cells with a nonzero count, which stay closed. In the other mode, only cells with
   * a nonzero count are opened and followed, a zero-count cell ends that branch, and each call
   * lowers the depth by one and stops below zero.
   */
  private void openCell(int row, int col, boolean isFill, int depth) {
    if (!isFill) {
      depth -= 1;
      if (depth < 0) return;
    }
    int height = minesweeper.getHeight();
    if (row < 0 || row >= height) {
      return;
    }
    int width = minesweeper.getWidth();
    if (col < 0 || col >= width) {
      return;
    }
    Game.Cell cell = minesweeper.getCell(row, col);
    if (cell.isOpened()) {
      return;
    }
    if (isFill) {
      if (cell.getAdjacentCount() == 0) {
        cell.setOpened(true);
        cell.setFlagged(false);
        openNeighbours(row, col, isFill, depth);
      }
    } else {
      if (cell.getAdjacentCount() > 0) {
        cell.setOpened(true);
        cell.setFlagged(false);
        openNeighbours(row, col, isFill, depth);
      }
    }
  }

  /**
   * Called from a mine tap with depth 8, the depth drops to 7 here, so the first neighbour gets 7
   * and the last gets 0. openCell then lowers that 0 to -1 and returns without opening the cell.
   */
  private void openNeighbours(int row, int col, boolean isFill, int depth) {
    if (!isFill) {
      depth -= 1;
      if (depth < 0) return;
    }
    // Each further neighbour is visited with a smaller remaining depth.
    openCell(row + 1, col, isFill, depth);
    openCell(row + 1, col + 1, isFill, depth - 1);
    openCell(row + 1, col - 1, isFill, depth - 2);
    openCell(row - 1, col, isFill, depth - 3);
    openCell(row - 1, col + 1, isFill, depth - 4);
    openCell(row - 1, col - 1, isFill, depth - 5);
    openCell(row, col - 1, isFill, depth - 6);
    openCell(row, col + 1, isFill, depth - 7);
  }

  /**
   * Ticking "don't show again" stores false. showAimDialog shows the dialog only while the stored
   * value is true.
   */
  private void saveAimHintChoice(CheckBox checkView) {
    if (checkView != null && !hintShown) {
      hintShown = true;
      boolean showAgain = !checkView.isChecked();
      GamePrefs.setAimDialogShown(activity, showAgain);
    }
  }

  /**
   * A round that is over is not stored; its saved flag is cleared instead. Both a win and a loss
   * end the round. commit writes synchronously.
   */
  private void saveGame() {
    SharedPreferences sp = activity.getSharedPrefs();
    // The key matches the one restartGame clears, "gameSaved_pk" followed by the variant name.
    if (minesweeper.isOver()) {
      SharedPreferences.Editor ed = sp.edit();
      ed.putBoolean("gameSaved_pk" + Game.GameVariant.DETONATION, false);
      ed.commit();
      return;
    }
    GameStorage storage = new GameStorage(Game.GameVariant.DETONATION);
    storage.saveGame(sp, minesweeper);
  }

  /**
   * Opens every closed cell and removes its flag. Only mines are marked revealed, which
   * CellDrawable draws as exploded mines. Mines the player opened earlier stay unrevealed.
   */
  private void revealBoard() {
    minesweeper.setOver(true);
    activity.showSorrowFace();
    int height = minesweeper.getHeight();
    int width = minesweeper.getWidth();
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        Game.Cell cell = minesweeper.getCell(i, j);
        if (!cell.isOpened()) {
          cell.setOpened(true);
          cell.setFlagged(false);
          if (cell.isMine()) {
            cell.setRevealed(true);
          }
        }
      }
    }
    activity.logEvent("DETONATION_LOSE");
  }

  private void openStartCells() {
    int height = minesweeper.getHeight();
    int width = minesweeper.getWidth();
    int size = height * width;
    // For example, a 16×16 board gives 256 × 0.12 = 30.72, which truncates to 30 cells.
    int cellsCount = (int) (size * 0.12f);
    int iter = 0;
    List<Game.Cell> openedCells = new ArrayList<>();
    while (cellsCount > 0) {
      int row = minesweeper.randomInt(height);
      int col = minesweeper.randomInt(width);
      Game.Cell cell = minesweeper.getCell(row, col);
      if (cell.getAdjacentCount() > 0 && !cell.isOpened()) {
        openedCells.add(cell);
        cell.setOpened(true);
        cell.setFlagged(false);
        cellsCount -= 1;
      }
      iter += 1;
      // Stops after more than size random draws, even if fewer cells than planned were opened, so
      // the loop ends on boards with few eligible cells.
      if (iter > size) {
        cellsCount = 0;
      }
    }
    boardView.setStartOpenAnimationCells(openedCells);
    // Marks the round as started so that onBackPressed shows the quit dialog from now on.
    minesweeper.setRoundStarted(true);
  }

  private void showAimDialog() {

    if (!GamePrefs.isAimDialogShown(activity)) {
      return;
    }
    View titleView = activity.getLayoutInflater().inflate(R.layout.detonation_aim_dialog, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
    builder.setView(titleView);
    AlertDialog dialog = builder.create();
    dialog.setCancelable(false);
    // Reset for each showing so that the first close of this dialog saves the choice.
    hintShown = false;
    final CheckBox dontShowAgain = titleView.findViewById(R.id.dont_show_again);
    Button okButton = titleView.findViewById(R.id.btnOk);
    if (okButton != null) {
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // dialog.cancel then fires the cancel and dismiss listeners as well. The hintShown guard
          // keeps those calls from writing again.
          saveAimHintChoice(dontShowAgain);
          activity.applyFullscreen();
          dialog.cancel();
        }
      });
    }
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        saveAimHintChoice(dontShowAgain);
        activity.applyFullscreen();
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        saveAimHintChoice(dontShowAgain);
        activity.applyFullscreen();
      }
    });
    dialog.show();
  }

  private void updateTimer() {
    int cellsLeft = minesweeper.getSafeCellsLeft();
    // Each remaining safe cell counts as one second, so 5 cells left shows 5000 ms, and zero or
    // fewer shows 0.
    long time = cellsLeft > 0 ? cellsLeft * 1000 : 0;
    activity.showTime(time);
  }

  private void restartGame() {
    SharedPreferences sharedPref = activity.getSharedPrefs();
    Game.GameVariant gameType = Game.GameVariant.DETONATION;
    if (sharedPref.getBoolean("gameSaved_pk" + gameType, false)) {
      SharedPreferences.Editor ed = sharedPref.edit();
      ed.putBoolean("gameSaved_pk" + gameType, false);
      ed.commit();
    }
    activity.startGame(gameType, defaultDifficulty);
  }

  public void showQuitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
    builder.setMessage(R.string.quitmessage);
    builder.setPositiveButton(activity.getString(R.string.btnSave),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int whichButton) {
            // This button only finishes the activity and writes nothing itself.
            activity.finish();
          }
        });
    builder.setNeutralButton(activity.getString(R.string.btnCancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int whichButton) {
              activity.applyFullscreen();
            }
        });
    builder.show();
  }

  @Override
  public boolean onBackPressed() {
    // Before the round starts, or after it is over, no quit dialog is shown.
    if (!minesweeper.isRoundStarted() || minesweeper.isOver()) {
      return true;
    }
    showQuitDialog();
    return false;
  }

  @Override
  public void onRestartPressed(View v) {
    if (minesweeper.isOver()) {
      restartGame();
      activity.redrawBoard();
    } else {
      showNewGameDialog();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    cancelReviveTimer();
  }

  @Override
  public void onCellClick(int hPos, int vPos) {
    // Consumes the click that follows a long press so the long press does not also open the cell.
    if (skipNextClick) {
      skipNextClick = false;
      return;
    }
    if (!activity.isDirty()) {
      return;
    }
    if (minesweeper.isOver()) {
      return;
    }
    Game.Cell cell = minesweeper.findCellAt(hPos, vPos);
    if (cell == null) {
      return;
    }
    if (cell.isOpened()) {
      return;
    }
    // A marked cell cannot be opened until a long press clears the mark.
    if (cell.isFlagged()) {
      return;
    }
    if (!minesweeper.isRoundStarted()) {
      minesweeper.setRoundStarted(true);
    }
    if (cell.isMine()) {
      if (!cell.isOpened()) {
        activity.playTone();
        activity.vibrate();
        cell.setOpened(true);
        cell.setFlagged(false);
        openNeighbours(cell.getRow(), cell.getColumn(), false, 8);
        // For example, with 40 mines left this tap brings the count to 39. checkGameEnd declares a
        // win when it reaches 0.
        int deflags = minesweeper.getMinesLeft() - 1;
        minesweeper.setMinesLeft(deflags);
        activity.showMineCount(minesweeper.getMinesLeft());
        checkGameEnd();
        activity.redrawBoard();
      }
    } else {
      // The budget is spent before the cell opens, and a flood fill still costs only one unit.
      int cellsLeft = minesweeper.getSafeCellsLeft() - 1;
      minesweeper.setSafeCellsLeft(cellsLeft);
      updateTimer();
      if (cell.getAdjacentCount() > 0) {
        cell.setOpened(true);
        cell.setFlagged(false);
      } else {
        // The tapped cell has a count of 0 here, so fill mode opens it and spreads through the
        // zero-count area around it.
        openCell(cell.getRow(), cell.getColumn(), true, 8);
      }
      checkGameEnd();
      activity.redrawBoard();
    }
  }

  @Override
  public void onCellLongPress(int hPos, int vPos) {
    if (!activity.isDirty()) {
      return;
    }
    if (minesweeper.isOver()) {
      return;
    }
    Game.Cell cell = minesweeper.findCellAt(hPos, vPos);
    if (cell == null) {
      return;
    }
    if (cell.isOpened()) {
      return;
    }
    // Set after the guards, so a long press on an opened cell or during a finished game does not
    // swallow the next tap.
    skipNextClick = true;
    if (!minesweeper.isRoundStarted()) {
      minesweeper.setRoundStarted(true);
    }
    activity.playTone();
    // The flagged and exploded flags are always toggled together, so a marked cell is drawn with
    // the question icon.
    boolean explode = !cell.isFlagged();
    cell.setFlagged(explode);
    cell.setExploded(explode);
    activity.redrawBoard();
  }

  @Override
  public void onGameStart() {
    openStartCells();
  }

  @Override
  public void onRewardGranted() {
    switch (rewardType) {
      case Revive:
        // Posted with runOnUiThread so the timer and board are updated on the UI thread, whatever
        // thread delivers the reward.
        Runnable awardTask = new Runnable() {
          @Override
          public void run() {
            minesweeper.setSafeCellsLeft(5);
            updateTimer();
            activity.redrawBoard();
          }
        };
        activity.runOnUiThread(awardTask);
        break;
      default:
    }
  }

  @Override
  public void onAfterStart() {
    if (activity.isNewGame()) {
      showAimDialog();
    }
  }

  @Override
  public void onSave() {
    saveGame();
  }

}
