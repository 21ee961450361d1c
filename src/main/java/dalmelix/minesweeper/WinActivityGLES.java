/*
 * Win screen. It reads the variant, the time in milliseconds, the level and the fields opened from
 * the launching intent, shows the time and the difficulty name, and for MINESWEEPER shows the best
 * time kept through updateRecord. onCreate also updates the LevelStats counters from the shared
 * Game. It runs a GLSurfaceView with GameRenderer in when-dirty mode, fed by a Handler loop that
 * requests a frame every 1000/frameRate ms while not paused. Tapping the new-game button or the
 * parent layout finishes the screen.
 */
package dalmelix.minesweeper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.LevelStats;

import gles.ConfigChooser;
import gles.GameRenderer;

import dalmelix.karavan.sudoku.R;

public class WinActivityGLES extends Activity{
    
	LinearLayout winLayout;
    
	TextView timeView;
	TextView recordView;
	TextView difficultyView;
	
    SharedPreferences prefs;
    
    private GLSurfaceView glView;
    private GameRenderer renderer;
    private ConfigChooser eglConfigChooser;
    private Handler handler = new Handler();

	private Boolean paused = false;
	/**
	 * Integer division turns 60 into a 16 ms delay, so the loop runs at about 62 frames per
	 * second.
	 */
	private int frameRate = 60;
    
    /**
     * Each run calls scheduleRender, which posts this runnable again, so the loop continues until
     * paused is set.
     */
    private final Runnable renderLoop = new Runnable() {
		@Override
		public void run(){
			scheduleRender();
		}
	};

	private void startNewGame() {
	}

	public void setRecordTime(long msec) {
		recordView.setText(PlayActivity.formatTime(msec));
	}
	
	public void setTimeText(long msec) {
		timeView.setText(PlayActivity.formatTime(msec));
	}
	
	/**
	 * The record key joins level and fields opened as text, e.g. level 1 and 23 fields give
	 * "TimerMS123". A stored 0 means no record. A faster time replaces it and is announced, and a
	 * slower one leaves it. Otherwise, as on a first win, the time is stored and becomes the
	 * record.
	 */
	long updateRecord(Intent parentIntent, long mseconds) {
		int level = parentIntent.getIntExtra("difficult", 1);
		int fields = parentIntent.getIntExtra("fieldsOpend", 0);
		
		final String KEY = "TimerMS"+level+fields;
		long records = prefs.getLong(KEY, 0);

		// For example, a stored 60000 and a new 45000 store 45000 and show the new-record text. A
		// time equal to the record falls to the last branch and writes the same value again.
		if(records != 0 && mseconds < records ){
			SharedPreferences.Editor settings = prefs.edit();
			settings.putLong(KEY, mseconds);
			settings.apply();
						
			records = mseconds;
			TextView recordTextView = this.findViewById(R.id.ExcellentWin);
			recordTextView.setText(R.string.newRecord);
			int col_res = this.getResources().getColor(R.color.newRecordColor);
			recordTextView.setTextColor(col_res);
		}
		else if(records !=0 && mseconds > records)  {} 
		else{
			SharedPreferences.Editor settings= prefs.edit();
			settings.putLong(KEY, mseconds);
			settings.apply();
			records = mseconds;
		}
		return records;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wingles_minesweeper);
		
		Intent parentIntent = getIntent();
		Game.GameVariant gameType = Game.GameVariant.values()[parentIntent.getIntExtra(
				PlayActivity.GAME_TYPE_EXTRA, Game.GameVariant.MINESWEEPER.ordinal())];
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// With no stored value, fullscreen is the default.
		boolean hideTitleBar = prefs.getBoolean("hideTitleBar", true);
        if(hideTitleBar) getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		winLayout = findViewById(R.id.winll);
		
		OnClickListener startNewGameButton = new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		OnClickListener winOkButton = new OnClickListener(){
			@Override
			public void onClick(View v) {
				startNewGame();
			}
		};
		
		((Button)findViewById(R.id.winNewGameButton)).setOnClickListener(startNewGameButton);
		
		// A tap anywhere on the parent layout finishes the screen, just like the new-game button.
		findViewById(R.id.mainParentLayout).setOnClickListener(startNewGameButton);
		
		timeView = findViewById(R.id.WTimeDisplayStr);
		recordView = findViewById(R.id.W2TimeDisplayStr);
		
		difficultyView = findViewById(R.id.DifficultyDisplayStr);
		difficultyView.setText(PrefOptions.getDifficultyName(this, prefs));
		
		long mseconds = parentIntent.getLongExtra("TimerMS", 0);
		setTimeText(mseconds);
		
        // The extra defaults to true, so when it is absent, fullscreen is set even if the
        // preference cleared it above.
        if(parentIntent.getBooleanExtra("hideTitleBar", true))
        	getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(gameType == Game.GameVariant.MINESWEEPER) {
			long records = updateRecord(parentIntent, mseconds);
			setRecordTime(records);
		} 
		
		glView = findViewById(R.id.glSurfaceId);
		glView.setPreserveEGLContextOnPause(true);
		glView.getHolder().setFormat(1);
		glView.setEGLContextClientVersion(2);
		
		eglConfigChooser = new ConfigChooser();
		
		glView.setEGLConfigChooser(eglConfigChooser);
		
		glView.setEGLConfigChooser(false);
		
		renderer = new GameRenderer(this);
		glView.setRenderer(renderer);
		// In when-dirty mode a frame is drawn only on requestRender, which scheduleRender issues
		// on each pass of the loop.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	
		LevelStats stats = LevelStats.getInstance();
		Game game = Game.getInstance();
		// The stats take the shared Game's difficulty and start time. The time is added to the
		// total and replaces the best time when none is set (zero or less) or when it is faster.
		stats.setCurrentLevel(game.getDifficulty());
		stats.setCollected(stats.getCollected()+1);
		long currentTime = game.getStartTime();
		stats.setTotalTime(stats.getTotalTime()+currentTime);
		
		long time = stats.getBestTime();
		if(time <= 0 || time > currentTime) stats.setBestTime(currentTime);
		
		// Each win extends the streak by one and raises the best combo when the streak exceeds it.
		int combo = stats.getStreak()+1;
		stats.setStreak(combo);
		if(combo > stats.getBestCombo()) stats.setBestCombo(combo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		// A callback already posted still runs once, but scheduleRender then sees paused and does
		// not post again.
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        if(prefs.getBoolean("hideTitleBar", true)){
        	getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
			        View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		glView.onResume();
		paused = false;
		// Restarts the loop stopped by onPause or onStop.
		scheduleRender();
	}

	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
	}
	
	void scheduleRender(){
		// Removing first keeps at most one pending callback, even when onResume and the loop both
		// call this.
		handler.removeCallbacks(renderLoop);
		if(!paused){ 
			handler.postDelayed(renderLoop, 1000/frameRate);
			glView.requestRender();
		}
	}
}
