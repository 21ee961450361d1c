/*
 * Animates the activity's star progress from the percent for startStars toward the percent for
 * endStars. Each step call advances one percent, and only when at least 10 ms have passed since
 * the last advance. When the target is reached, progress snaps to the percent for the activity's
 * turn index. On the next advance, the animator also removes itself with setAnimation(null).
 */
package app.raltelio.ui;

import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

public class StarProgressAnimator {
    private final RalteLioActivity activity;
    private final int startStars;
    private final int endStars;

    private int currentPercent;
    private int targetPercent;
    private long lastStepTime;
    private long currentTime;

    public StarProgressAnimator(RalteLioActivity activity, int startStars, int endStars) {
        this.activity = activity;
        this.startStars = startStars;
        this.endStars = endStars;
        this.currentPercent = starsToPercent(startStars);
        this.targetPercent = starsToPercent(endStars);
    }

    /**
     * Maps 0 or fewer stars to 0, 1 to 33, 2 to 66, and 3 or more to 100.
     */
    public static int starsToPercent(int stars) {
        if (stars <= 0) {
            return 0;
        } else if (stars <= 1) {
            return 33;
        } else if (stars <= 2) {
            return 66;
        } else {
            return 100;
        }
    }

    public void step() {
        if (lastStepTime == 0) {
            lastStepTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        // Going from 1 to 2 stars sets 33 through 65 one at a time, which takes at least about 330
        // ms.
        if (currentTime - lastStepTime >= 10) {
            lastStepTime = currentTime;
            activity.setStarProgress(currentPercent);
            currentPercent++;
            // If the start is already at or past the target, the first advance overshoots and ends
            // the animation immediately.
            if (currentPercent == targetPercent) {
                activity.setStarProgress(starsToPercent(activity.getTurnIndex()));
            } else if (currentPercent > targetPercent) {
                activity.setStarProgress(starsToPercent(activity.getTurnIndex()));
                activity.setAnimation(null);
            }
        }
    }
}
