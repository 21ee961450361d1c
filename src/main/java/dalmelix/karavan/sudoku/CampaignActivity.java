/*
 * Lets the player pick a campaign puzzle. Nine range radio buttons each stand for 15 consecutive
 * campaign ids, and choosing one queries PuzzleDao for that range and labels the level buttons
 * with the returned ids. Clicking a level button loads that puzzle into currentSudoku and shows
 * its difficulty, its time and a Play, Continue or Restart label. Play opens SudokuPlayActivity,
 * or RestartSureDialog first when the puzzle's state is 2. onCreate gathers the level buttons
 * before onResume fills them, and the last launched puzzle is restored only after the range
 * group's first layout.
 */
package dalmelix.karavan.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.sudoku.gui.SudokuPlayActivity;
import app.sudoku.gui.TimeFormatter;

import database.PuzzleDao;

import dalmelix.karavan.sudoku.dialogs.RestartSureDialog;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

import java.util.ArrayList;
import java.util.Iterator;

import game.SudokuGame;

public class CampaignActivity extends Activity implements ThemeDialog.ThemeListener, RestartSureDialog.RestartConfirmListener, ConstraintRadioGroup.OnCheckedListener
{
	private PuzzleDao database;
	private Cursor cursor;
	private SudokuGame currentSudoku;
	private TimeFormatter progress = new TimeFormatter();

	/**
	 * CheckableButton children of LevelListPanel in layout order; refreshLevelButtons gives button
	 * k the k-th row of the range query.
	 */
	ArrayList levelButtons;
	/**
	 * Inclusive id ranges, with x the first id and y the last; index i belongs to
	 * radioButtonIds[i].
	 */
	ArrayList levelRanges = new ArrayList()
	{{
		add(new Point(1, 15));
		add(new Point(16, 30));
		add(new Point(31, 45));
		add(new Point(46, 60));
		add(new Point(61, 75));
		add(new Point(76, 90));
		add(new Point(91, 105));
		add(new Point(106, 120));
		add(new Point(121, 135));
	}};

	private int selectedLevelId;
	private ConstraintRadioGroup radioGroup;

	/**
	 * Order matches levelRanges and sets the sequence the arrow buttons step through.
	 */
	private int[] radioButtonIds = {
			R.id.radioButton1 ,
			R.id.radioButton2 ,
			R.id.radioButton3 ,
			R.id.radioButton4 ,
			R.id.radioButton5 ,
			R.id.radioButton6 ,
			R.id.radioButton7 ,
			R.id.radioButton8 ,
			R.id.radioButton9
	};



	/**
	 * Maps the last launched campaign id back to its range and button. Example: id 47 lies in 46
	 * to 60, so radioButton4 is checked, and level button 1 (47 minus 46) is selected and shown.
	 */
	private void restoreSelection()
	{
		long lastPlaceId = GamePrefs.getLastCampaignId(this);
		int[] buttonIdAndLevelId = findButtonForLevel(lastPlaceId);
		// Checking a different range fires onCheckedChanged, which refreshes the buttons and
		// selects lvl11. The selection below then overrides it.
		radioGroup.checkButton(buttonIdAndLevelId[0]);
		clearLevelSelection();
		CheckableButton lastLevelButton = (CheckableButton)levelButtons.get(buttonIdAndLevelId[1]);
		lastLevelButton.setChecked(true);

		// The tag holds the puzzle id, boxed as a Long by refreshLevelButtons.
		long levelId = (long)lastLevelButton.getTag();
		showSudoku(levelId);
	}


	/**
	 * Reached when RestartSureDialog is confirmed after Play on a state-2 puzzle.
	 */
	@Override
	public void onRestartConfirmed()
	{
		if(null != currentSudoku)
		{
			// The intent carries only the id, so the reset puzzle is written back before the play
			// screen opens.
			currentSudoku.reset();
			database.update(currentSudoku);
			GamePrefs.setLastCampaignId(this, currentSudoku.getId());
			Intent intent = new Intent(CampaignActivity.this, SudokuPlayActivity.class);
			intent.putExtra("sudoku_id", currentSudoku.getId());
			intent.putExtra("sudoku_type", SudokuGame.GameMode.CAMPAIGN);
			startActivity(intent);
		}
	}


	@Override
	public void onThemeChanged()
	{
	}


	/**
	 * Also called from onCreate, so the same fullscreen and immersive flags apply at start and
	 * after the theme dialog closes.
	 */
	@Override
	public void onThemeDismissed()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}


	@Override
	public void onCheckedChanged(ConstraintRadioGroup group, int i)
	{
		// A new range relabels the buttons, then the first level button is clicked in code so that
		// a puzzle of that range is shown.
		refreshLevelButtons();
		onLevelButtonClick(findViewById(R.id.lvl11));
	}


	/**
	 * Only direct children of LevelListPanel are scanned. This must run before
	 * refreshLevelButtons, which indexes this list.
	 */
	public void loadLevelButtons()
	{
		levelButtons = new ArrayList();

		ViewGroup container = findViewById(R.id.LevelListPanel);
		for (int i = 0; i < container.getChildCount(); i++)
		{
			View v = container.getChildAt(i);
			if(v instanceof CheckableButton)
			{
				levelButtons.add(v);
			}
		}

	}


	/**
	 * Each row's id becomes the text and tag of the next button by position, so buttons beyond the
	 * row count keep their previous labels and tags.
	 */
	public void refreshLevelButtons()
	{
		Point range = getSelectedRange();
		if(null!=cursor)
		{
			stopManagingCursor(cursor);
		}
		cursor = database.queryCampaignRange(range.x, range.y);

		if(cursor.getCount() > 0)
		{
			int position = 0;
			while(cursor.moveToNext())
			{
				SudokuGame sudoku = database.readCampaign(cursor);
				CheckableButton button = (CheckableButton)levelButtons.get(position);
				button.setText(Long.toString(sudoku.getId()));
				button.setTag(sudoku.getId());
				button.invalidate();
				position++;
			}
		}
		// The field keeps the closed cursor, which the next call hands to stopManagingCursor.
		cursor.close();
	}


	/**
	 * Any id not listed, including NO_ID before a range is checked, falls to the last range, 121
	 * to 135.
	 */
	public Point getSelectedRange()
	{
		switch (radioGroup.getCheckedRadioButtonId())
		{
			case R.id.radioButton1 : return (Point)levelRanges.get(0);
			case R.id.radioButton2 : return (Point)levelRanges.get(1);
			case R.id.radioButton3 : return (Point)levelRanges.get(2);
			case R.id.radioButton4 : return (Point)levelRanges.get(3);
			case R.id.radioButton5 : return (Point)levelRanges.get(4);
			case R.id.radioButton6 : return (Point)levelRanges.get(5);
			case R.id.radioButton7 : return (Point)levelRanges.get(6);
			case R.id.radioButton8 : return (Point)levelRanges.get(7);
			default  : return (Point)levelRanges.get(8);
		}
	}


	/**
	 * Returns the range radio id and a zero-based button index. Example: id 100 lies in 91 to 105
	 * (index 6), giving radioButton7 and button 9. An id in no range keeps rangeId 0 and index 0,
	 * which gives radioButton1 and the first button.
	 */
	public int[] findButtonForLevel(long level)
	{
		int rangeId = 0;
		int selectedLevelButtonId = 0;
		for (int i = 0; i < levelRanges.size(); i++)
		{
			Point range = (Point)levelRanges.get(i);
			if((range.x <= level) && (level <= range.y) )
			{
				rangeId = i;
				selectedLevelButtonId = (int)level - range.x;
				break;
			}

		}

		// Starts at the last range's button, so rangeId 8 needs no case.
		int rangeButtonId = R.id.radioButton9;
		switch (rangeId)
		{
			case 0 : rangeButtonId = R.id.radioButton1; break;
			case 1 : rangeButtonId = R.id.radioButton2; break;
			case 2 : rangeButtonId = R.id.radioButton3; break;
			case 3 : rangeButtonId = R.id.radioButton4; break;
			case 4 : rangeButtonId = R.id.radioButton5; break;
			case 5 : rangeButtonId = R.id.radioButton6; break;
			case 6 : rangeButtonId = R.id.radioButton7; break;
			case 7 : rangeButtonId = R.id.radioButton8; break;
		}

		return new int[] {rangeButtonId, selectedLevelButtonId};
	}


	public void applyBackground()
	{
		View rootView = findViewById(R.id.rootRL);
		if(null!=rootView) {
			rootView.setBackground(GamePrefs.getBackgroundDrawable(this));
		}
	}


	/**
	 * Stores the loaded puzzle in currentSudoku, which Play and the restart dialog act on. A state
	 * other than 0, 1 or 2 leaves the Play label as it was.
	 */
	public void showSudoku(long id)
	{
		currentSudoku = database.getByIdAndType(id, SudokuGame.GameMode.CAMPAIGN);
		String difficultyText = currentSudoku.getDifficultyText(this);

		((TextView)findViewById(R.id.difficultyText)).setText(difficultyText);
		((TextView)findViewById(R.id.timeNumber)).setText(progress.formatElapsed(currentSudoku.getTime()));

		TextView playButton = findViewById(R.id.buttonPlay);
		switch (currentSudoku.getState())
		{
			case 0 : playButton.setText(getResources().getString(R.string.Continue)); break;
			case 1 : playButton.setText(getResources().getString(R.string.play_button)); break;
			case 2 : playButton.setText(getResources().getString(R.string.restart)); break;
		}
	}


	/**
	 * Unchecks every level button so that only the one checked next stays selected.
	 */
	public void clearLevelSelection()
	{
		Iterator it = levelButtons.iterator();
		while(it.hasNext())
		{
			CheckableButton button = (CheckableButton)it.next();
			button.setChecked(false);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GamePrefs.applyTheme(this);
		setContentView(R.layout.campaign_layout);

		database = new PuzzleDao(getApplicationContext());

		applyBackground();
		onThemeDismissed();

		radioGroup = findViewById(R.id.radioGroup1);
		// The listener is set before any range is checked, so the checkButton call in
		// restoreSelection reaches onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);

		database = new PuzzleDao(getApplicationContext());
		loadLevelButtons();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// The buttons are filled before restoreSelection reads their tags. The range buttons join
		// the group at its first layout, so the selection is restored after that.
		refreshLevelButtons();
		radioGroup.post(new Runnable()
		{
			@Override
			public void run()
			{
				restoreSelection();
			}
		});
	}


	public void onExitClick(View view)
	{
		finish();
	}


	/**
	 * Checks the range before the current one, clamped at the first. Re-checking the first range
	 * leaves checkedId unchanged, so no refresh fires. With no range checked, the loop matches
	 * nothing and nothing happens.
	 */
	public void onLeftArrowClick(View view)
	{
		int currentRadioId = radioGroup.getCheckedRadioButtonId();
		for (int i = 0; i < radioButtonIds.length; i++)
		{
			if(currentRadioId == radioButtonIds[i])
			{
				int newIndex = i - 1;
				if(newIndex <= 0) newIndex = 0;
				radioGroup.checkButton(radioButtonIds[newIndex]);
			}
		}
	}


	/**
	 * Steps forward in the same way as onLeftArrowClick, clamped at the last range.
	 */
	public void onRightArrowClick(View view)
	{
		int currentRadioId = radioGroup.getCheckedRadioButtonId();
		for (int i = 0; i < radioButtonIds.length; i++)
		{
			if(currentRadioId == radioButtonIds[i])
			{
				int newIndex = i + 1;
				if(newIndex >= radioButtonIds.length) newIndex = radioButtonIds.length - 1;
				radioGroup.checkButton(radioButtonIds[newIndex]);
			}
		}
	}


	/**
	 * Also invoked from onCheckedChanged with lvl11. The view's tag must already hold a Long id
	 * set by refreshLevelButtons.
	 */
	public void onLevelButtonClick(View v)
	{
		clearLevelSelection();
		((CheckableButton)v).setChecked(true);
		selectedLevelId = v.getId();

		long levelId = (long)v.getTag();
		showSudoku(levelId);
	}


	public void onPlayButtonClick(View v)
	{
		if(null!=currentSudoku)
		{
			if(currentSudoku.getState() == 2)
			{
				new RestartSureDialog().show(getFragmentManager(), "dlg1");
			}
			else
			{
				// Saving the id lets restoreSelection return to this puzzle on the next resume.
				GamePrefs.setLastCampaignId(this, currentSudoku.getId());
				Intent intent = new Intent(CampaignActivity.this, SudokuPlayActivity.class);
				intent.putExtra("sudoku_id", currentSudoku.getId());
				intent.putExtra("sudoku_type", SudokuGame.GameMode.CAMPAIGN);
				startActivity(intent);
			}
		}
	}
}
