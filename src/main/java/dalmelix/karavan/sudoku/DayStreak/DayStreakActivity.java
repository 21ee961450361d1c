package dalmelix.karavan.sudoku.DayStreak;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

/**
 * Shows how many days in a row the player has come back; OK closes it.
 */
public class DayStreakActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamePrefs.applyTheme(this);
        setContentView(R.layout.activity_day_streak);

        TextView text = findViewById(R.id.dayStreakText);
        text.setText(getString(R.string.day_streak_text, DayStreakSettings.getStreakLength(this)));
        findViewById(R.id.dayStreakOk).setOnClickListener(v -> finish());

        DayStreakSettings.markShown(this);
    }
}
