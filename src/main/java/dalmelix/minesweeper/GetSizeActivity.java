package dalmelix.minesweeper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import analytics.AdTiming;
import app.data.ScreenMetrics;

import dalmelix.karavan.sudoku.R;

/**
 * Cell-size picker for the screen-fit board: the chosen size in dp is stored as the float
 * "usedCellSize", which the play screen applies with a new game on return.
 */
public class GetSizeActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	/** Smallest cell size in dp; the bar's progress is added to it. */
	private static final int MIN_SIZE = 20;

	private SharedPreferences prefs;
	private TextView sizeText;
	private View preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_size);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sizeText = findViewById(R.id.cellSizeText);
		preview = findViewById(R.id.cellSizePreview);
		float size = prefs.getFloat("usedCellSize", (float) AdTiming.getDefaultScale());
		SeekBar bar = findViewById(R.id.cellSizeBar);
		bar.setProgress(Math.round(size) - MIN_SIZE);
		bar.setOnSeekBarChangeListener(this);
		showSize(size);
		findViewById(R.id.cellSizeOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showSize(float size) {
		sizeText.setText(getString(R.string.cellSizeValue, Math.round(size)));
		ViewGroup.LayoutParams params = preview.getLayoutParams();
		params.width = params.height = ScreenMetrics.dpToPx(this, size);
		preview.setLayoutParams(params);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		float size = MIN_SIZE + progress;
		prefs.edit().putFloat("usedCellSize", size).apply();
		showSize(size);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
