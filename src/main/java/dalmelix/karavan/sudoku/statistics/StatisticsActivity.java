/*
 * Builds one text row for each difficulty name in the string array and fills it with the win
 * count, start count and best time from Stats.
 */
package dalmelix.karavan.sudoku.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import app.sudoku.gui.TimeFormatter;
import stats.Stats;

/**
 * What Stats holds per difficulty: games won of those started and the best time.
 */
public class StatisticsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamePrefs.applyTheme(this);
        setContentView(R.layout.activity_statistics);

        LinearLayout list = findViewById(R.id.statisticsList);
        String[] names = getResources().getStringArray(R.array.sudoku_difficulty_names);
        Stats stats = Stats.getInstance();
        TimeFormatter formatter = new TimeFormatter();
        // Difficulties are numbered from 1 while the names array starts at 0, hence
        // names[difficulty - 1]; the array's length sets how many rows appear.
        for (int difficulty = 1; difficulty <= names.length; difficulty++) {
            long best = stats.getBestTime(difficulty);
            TextView row = new TextView(this);
            row.setTextSize(18);
            row.setText(getString(R.string.statistics_row, names[difficulty - 1], stats.getWinCount(difficulty),
                    stats.getStartCount(difficulty), best > 0 ? formatter.formatElapsed(best) : "-"));
            list.addView(row);
        }
    }
}
