/*
 * Shows two grids of twelve prize cup images and a title for each, all taken from the launching
 * Intent's extras. onCreate applies the theme and inflates the layout. For each table index it
 * then reads a drawable id and a done flag. Done cups are shown as drawn, and the others get a
 * white filter. The top table counts its non-transparent cups and removes trailing rows, using
 * thresholds of 3, 6 and 9. Last, the background and the immersive fullscreen flags are applied.
 */
package dalmelix.karavan.sudoku.dailychallenge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

import database.PuzzleDao;

public class DailyPrizesActivity extends Activity implements ThemeDialog.ThemeListener {

	private PuzzleDao prizeStore;
	private LinearLayout mainContainer;
	private TextView topTableTitle;
	private TableLayout topTable;
	private TextView bottomTableTitle;
	private TableLayout bottomTable;
	/**
	 * Does nothing when rootRL is absent. It must run after setContentView, or the lookup finds no
	 * view.
	 */
	public void applyBackground() {
		View v = findViewById(R.id.rootRL);
		if (v != null) {
			v.setBackground(GamePrefs.getBackgroundDrawable(this));
		}
	}

	@Override
	public void onThemeChanged() {
	}

	/**
	 * Runs as the ThemeListener dismissal callback and again at the end of onCreate. It reapplies
	 * the fullscreen window flag and sticky immersive UI flags, so the status and navigation bars
	 * stay hidden.
	 */
	@Override
	public void onThemeDismissed() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

        decorView.setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GamePrefs.applyTheme(this);
		prizeStore = new PuzzleDao(getApplicationContext());

		setContentView(R.layout.activity_daily_challenge_prizes);
		mainContainer = findViewById(R.id.main_container);
		topTableTitle = findViewById(R.id.top_table_title);
		topTable = findViewById(R.id.top_table);
		bottomTableTitle = findViewById(R.id.bottom_table_title);
		bottomTable = findViewById(R.id.bottom_table);
		// Counts the top-table cups whose drawable differs from cup_transparent, whether done or
		// not; it decides how many top rows survive.
		int count = 0;
		// сейчас будет ад вызовов методов для заполнения View

		final Intent intent = this.getIntent();
		final String topTitle = intent.getStringExtra("TOPTABLE_TITLE");
		final String bottomTitle = intent.getStringExtra("BOTTOMTABLE_TITLE");

		topTableTitle.setText(topTitle);
		// i runs 1..12 to match the view ids image_top_1..12, while the extras keys use year =
		// i-1, so 0..11.
		for (int i = 1; i <= 12; ++i) {
			final int year = i-1;
			// Keys carry the index, e.g. "TOPTABLE_YEAR_PREFIX0" for i = 1. A missing extra gives
			// cup_transparent. The long is narrowed to an int resource id.
			int prefix = (int) intent.getLongExtra("TOPTABLE_YEAR_PREFIX"
					+ year, R.drawable.cup_transparent);
			// A missing flag reads as false, so that cup gets the white filter.
			boolean done = intent.getBooleanExtra("TOPTABLE_YEAR_DONE" + year,
					false);
			if (prefix != R.drawable.cup_transparent) {
				count++;
			}
			ImageView im = null;
			switch (i) {
			case 1:
				im = findViewById(R.id.image_top_1);
				
				break;
			case 2:
				im = findViewById(R.id.image_top_2);
				
				break;
			case 3:
				im = findViewById(R.id.image_top_3);
				
				break;
			case 4:
				im = findViewById(R.id.image_top_4);
				
				break;
			case 5:
				im = findViewById(R.id.image_top_5);
				
				break;
			case 6:
				im = findViewById(R.id.image_top_6);
				
				break;
			case 7:
				im = findViewById(R.id.image_top_7);
				
				break;
			case 8:
				im = findViewById(R.id.image_top_8);
				
				break;
			case 9:
				im = findViewById(R.id.image_top_9);
				
				break;
			case 10:
				im = findViewById(R.id.image_top_10);
				
				break;
			case 11:
				im = findViewById(R.id.image_top_11);
				
				break;
			case 12:
				im = findViewById(R.id.image_top_12);
				
				break;
			}
			// im is null only if the layout lacks that id; then the cup is skipped but may still
			// have raised count.
			if (im != null) {
				im.setImageResource(prefix);
				if (done) {
					im.clearColorFilter();
				}
				else {
					// The single-colour overload uses SRC_ATOP, so the opaque pixels turn solid
					// white and leave a silhouette.
					im.setColorFilter(Color.WHITE);
				}
			}
		}

		TableLayout tl = findViewById(R.id.top_table);
		// Example: count = 5 skips the first branch and matches count <= 6, so top_3 and top_4 are
		// removed and top_1 and top_2 remain. count >= 10 keeps all four rows.
		if (count <= 3) {
			TableRow tr = null;
			tr = findViewById(R.id.top_2);
			if (tl != null && tr != null)
				tl.removeView(tr);
			tr = findViewById(R.id.top_3);
			if (tl != null && tr != null)
				tl.removeView(tr);
			tr = findViewById(R.id.top_4);
			if (tl != null && tr != null)
				tl.removeView(tr);
		} else if (count <= 6) {
			TableRow tr = null;
			tr = findViewById(R.id.top_3);
			if (tl != null && tr != null)
				tl.removeView(tr);
			tr = findViewById(R.id.top_4);
			if (tl != null && tr != null)
				tl.removeView(tr);
		} else if (count <= 9) {
			TableRow tr = null;
			tr = findViewById(R.id.top_4);
			if (tl != null && tr != null)
				tl.removeView(tr);
		}

		bottomTableTitle.setText(bottomTitle);
		// Bottom cups are not counted, so no bottom rows are ever removed.
		for (int i = 12; i >0; --i) {
			final int year = i-1;
			int prefix = (int) intent.getLongExtra("BOTTOMTABLE_YEAR_PREFIX"
					+ year, R.drawable.cup_transparent);
			boolean done = intent.getBooleanExtra("BOTTOMTABLE_YEAR_DONE" + year,
					false);
			ImageView im = null;
			
			// bottom images are filled in reverse order
			switch (i) {
			// Key index 0 (i = 1) lands in image_bottom_12 and key 11 lands in image_bottom_1, so
			// image_bottom_k shows key 12-k.
			case 1:
				im = findViewById(R.id.image_bottom_12);
				
				break;
			case 2:
				im = findViewById(R.id.image_bottom_11);
				
				break;
			case 3:
				im = findViewById(R.id.image_bottom_10);
				
				break;
			case 4:
				im = findViewById(R.id.image_bottom_9);
				
				break;
			case 5:
				im = findViewById(R.id.image_bottom_8);
				
				break;
			case 6:
				im = findViewById(R.id.image_bottom_7);
				
				break;
			case 7:
				im = findViewById(R.id.image_bottom_6);
				
				break;
			case 8:
				im = findViewById(R.id.image_bottom_5);
				
				break;
			case 9:
				im = findViewById(R.id.image_bottom_4);
				
				break;
			case 10:
				im = findViewById(R.id.image_bottom_3);
				
				break;
			case 11:
				im = findViewById(R.id.image_bottom_2);
				
				break;
			case 12:
				im = findViewById(R.id.image_bottom_1);
				
				break;
			}
			if (im != null) {
				im.setImageResource(prefix);
				if (done) {
					im.clearColorFilter();
				}
				else {
					im.setColorFilter(Color.WHITE);
				}
			}
		}

		
		applyBackground();
		// Called directly so the immersive flags are in force before any theme dialog has been
		// shown.
		onThemeDismissed();
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void onExitClick(View view) {
		finish();
	}
}
