/*
 * Base for the play modes that receive board input and lifecycle events from the activity.
 * Subclasses must handle saving, taps, long presses, rewards, back and restart, and the remaining
 * hooks do nothing by default. The activity, game and board view fields are set by subclass
 * constructors, as DetonationPlay's does. onResume stops the activity timer and applySettings
 * starts it again.
 */
package dalmelix.minesweeper;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import dalmelix.karavan.sudoku.GamePrefs;

public abstract class PlayMode {

    protected PlayActivity activity;
    protected Game minesweeper;
    protected BoardView boardView;
    /**
     * Holds the style set by setStyle, SINGLE until then.
     */
    protected Game.GameStyle gameType = Game.GameStyle.SINGLE;

    public abstract void onSave();

    public void onSetup() {
    }

    public void onViewPressed(View v) {

    }

    public void onViewReleased(View v) {
    }

    public void onStop() {
    }

    /**
     * The game and the statistics are saved whenever the screen leaves the foreground.
     */
    public void onPause() {
        onSave();
    }

    /**
     * The tone is released only here: the activity outlives onStop and plays it again.
     */
    public void onDestroy() {
        activity.releaseTone();
    }

    public abstract void onCellClick(int hPos, int vPos);

    public abstract void onCellLongPress(int hPos, int vPos);

    public void onCellDrag(int event, int hPos, int vPos) {
    }

    public void onGameStart() {
    }

    public void onResume() {
        activity.stopTimer();
    }

    public void applySettings() {
        SharedPreferences prefs = activity.getSharedPrefs();
        boolean vibration = prefs.getBoolean("vibration", true);
        activity.setVibrationEnabled(vibration);
        boolean hideTitleBar = prefs.getBoolean("hideTitleBar", true);
        activity.setHideTitleBar(hideTitleBar);
        boolean rated = prefs.getBoolean("wasRated", false);
        // A stored "wasRated" both marks the rate prompt as asked and is passed on as the tap
        // mode.
        if (rated) {
            GamePrefs.markAppAskedRate(activity);
        }
        activity.setTapMode(rated);
        // Restarts the timer that onResume stopped.
        activity.startTimer();
    }

    public abstract void onRewardGranted();

    public void onAfterStart() {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void onGameEnd() {
    }

    public void setStyle(Game.GameStyle gameType) {
        this.gameType = gameType;
    }

    public abstract boolean onBackPressed();

    public abstract void onRestartPressed(View v);

}
