/*
 * Shows the win screen's score, best score, time and difficulty over a GLSurfaceView drawn by
 * GameRenderer. Rendering happens on demand: requestFrame posts frameRunnable on a Handler and
 * asks for one render, and the runnable calls requestFrame again. Frames keep coming until onPause
 * or onStop sets paused; onResume clears it and restarts the loop. The new-game button, or a tap
 * anywhere on the main layout, goes to the day-streak or mode-specific screen and finishes; back
 * goes straight to the mode-specific screen.
 */
package dalmelix.karavan.sudoku.gles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.applovin.AdsManager;

import analytics.Analytics2;

import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.utils.Logger;

import dalmelix.karavan.sudoku.CampaignActivity;
import dalmelix.karavan.sudoku.DayStreak.DayStreakActivity;
import dalmelix.karavan.sudoku.DayStreak.DayStreakSettings;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.StartActivity;
import dalmelix.karavan.sudoku.dailychallenge.DailyChallengeCalendarActivity;

import game.SudokuGame;

import gles.ConfigChooser;
import gles.GameRenderer;

import util.TextUtils;

public class WinActivityGLES extends Activity {

	private GLSurfaceView glSurface;
	private GameRenderer renderer;
	private ConfigChooser configChooser;
	private long scoreValue;
	/**
	 * The handler that carries the frame loop, shared by requestFrame and frameRunnable.
	 */
	private Handler handler = new Handler();
	private Boolean paused = false;
	/**
	 * Frames per second; with integer division, the delay between frames is 1000/60 = 16 ms.
	 */
	private int frameRate = 60;
	SudokuGame.GameMode gameType;
	LinearLayout winLayout;
    TextView timeDisplay;
    TextView difficultyDisplay;
	private String calendarDay;
	
	/**
	 * Set time value into the time display. value is time in ms. 
	 */
	public void showTime(long value)
	{	
		// timeDisplay must be bound first; onCreate sets it before calling this.
		TextView display = timeDisplay;
		display.setText(TextUtils.formatTime(value));
	}
	
	/**
	 * Show the best score in a text view and mark a new record.
	 */
	void showBestScore(long score)
	{	
		// Get the best score so far
		final long scoreDisplay = GamePrefs.getBestScore(this);

    // The best score is read before updateBestScore runs, so this view shows the previous best.
    TextView display = findViewById(R.id.bestScoreStr);
		if(display!=null)
			display.setText(Long.toString(scoreDisplay));
		
		// Show that new record highscore
		if(GamePrefs.updateBestScore(this, score))
		{
      // On a new record, the headline changes to the new-record text in the secondary color and
      // the best-score frame is hidden.
      TextView t = findViewById(R.id.ExcellentWin);
			t.setText(R.string.newRecord);
			t.setTextColor(GamePrefs.getSecondaryColor(this));
			View bestScoreFrame = findViewById(R.id.frameLayoutBestScore);
			if(bestScoreFrame!=null)
				bestScoreFrame.setVisibility(View.INVISIBLE);
    }
	}
	
	/**
	 * Ask the system to call the onDrawFrame method.
	 */
	void requestFrame()
	{
		// Dropping any queued runnable first keeps at most one pending, so calls from onResume and
		// from the runnable do not start parallel loops.
		handler.removeCallbacks(frameRunnable);
		if(!paused)
		{
			// With RENDERMODE_WHEN_DIRTY, each requestRender draws one frame, so this post is what
			// keeps frames coming.
			handler.postDelayed(frameRunnable, 1000/frameRate);
			glSurface.requestRender();
		}
	}
	
	/**
	 * Call requestFrame to draw a new gles OpenGL frame.
	 */
	private final Runnable frameRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			requestFrame();
		}
	};

	@Override
	public void onBackPressed()
	{
		// Unlike the new-game listener, back does no day-streak check, adds no extras and does not
		// finish explicitly after starting the screen.
		super.onBackPressed();
		Intent intent;
		switch (gameType) {
			case CAMPAIGN:
				intent = new Intent(this, CampaignActivity.class);
				break;
			case DAILY:
				intent = new Intent(this, DailyChallengeCalendarActivity.class);
				if (calendarDay != null && calendarDay.length() > 0) {
					intent.putExtra("calendar_win_day", calendarDay);
				}
				break;
			default:
				intent = new Intent(this, StartActivity.class);
				break;
		}
		AdsManager.setResumePending(true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityLogged(this, intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView, so anything it sets on the activity is in place when the
		// layout inflates.
		GamePrefs.applyTheme(this);
	    setContentView(R.layout.wingles_score);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent i = getIntent();
		calendarDay = i.getStringExtra("calendar_day");

		winLayout = findViewById(R.id.winll);

		// The intent is built at click time, so it uses gameType even though onCreate reads that
		// value further down.
		View.OnClickListener newGameListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (DayStreakSettings.shouldShowDayStreak(WinActivityGLES.this)) {
					intent = new Intent(WinActivityGLES.this, DayStreakActivity.class);
				} else {
					switch (gameType) {
						case CAMPAIGN:
							intent = new Intent(WinActivityGLES.this, CampaignActivity.class);
							break;
						case DAILY:
							intent = new Intent(WinActivityGLES.this, DailyChallengeCalendarActivity.class);
							if (calendarDay != null && calendarDay.length() > 0) {
								intent.putExtra("calendar_win_day", calendarDay);
							}
							break;
						default:
							intent = new Intent(WinActivityGLES.this, StartActivity.class);
							break;
					}
				}
				AdsManager.setResumePending(true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRA_CONTINUE_KEY", true);
				intent.putExtra("sudoku_type", gameType);
				startActivityLogged(WinActivityGLES.this, intent);
				finish();
			}
		};

		Button b = findViewById(R.id.winNewGameButton);
		b.setOnClickListener(newGameListener);
		View parentLayout = findViewById(R.id.mainParentLayout);
		// The same listener on the root layout makes a tap anywhere leave the screen.
		parentLayout.setOnClickListener(newGameListener);

		timeDisplay = findViewById(R.id.WTimeDisplayStr);

		// get the parameters
        difficultyDisplay = findViewById(R.id.DifficultyDisplayStr);
		Intent intent = getIntent();
		String difficultStr = intent.getStringExtra("difficultStr");
        difficultyDisplay.setText(difficultStr);

		scoreValue = intent.getLongExtra("score", 0);
    TextView display = findViewById(R.id.scoreStr);
		if(display!=null)
		{
			display.setText(Long.toString(scoreValue));
			// The best score is shown only when the score view exists.
			showBestScore(scoreValue);
		}
		long value = intent.getLongExtra("TimerMS", 0);
		showTime(value);		
		gameType = (SudokuGame.GameMode)intent.getSerializableExtra("sudoku_type");
			
		// Activate the OpenGL
		glSurface = findViewById(R.id.glSurfaceId);
		// Keeps the EGL context across a pause, so GL resources need not be recreated on resume.
		glSurface.setPreserveEGLContextOnPause(true);
		glSurface.getHolder().setFormat(PixelFormat.RGBA_8888);
		// Requests an OpenGL ES 2.0 context.
		glSurface.setEGLContextClientVersion(2);
		configChooser = new ConfigChooser();
		glSurface.setEGLConfigChooser(configChooser);
		glSurface.setEGLConfigChooser(false);
		renderer = new GameRenderer(this);		
		glSurface.setRenderer(renderer);
		// Frames are drawn only on requestRender, which the requestFrame loop supplies.
		glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		Analytics2.reportEvent("Win activity");
	}

	@Override
	protected void onPause()
	{
		super.onPause();		
		glSurface.onPause();
		// Stops requestFrame from posting again, which ends the loop.
		paused = true;
		IronSource.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		glSurface.onResume();
		paused = false;
		// Restarts the frame loop; paused must be cleared first, because requestFrame does nothing
		// while it is set.
		requestFrame();
		IronSource.onResume(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Also set here, so the loop stays stopped while the activity is not visible.
		paused = true;
		
	}

	// Logs the call before starting the activity; a null intent is ignored.
	public static void startActivityLogged(Context context, Intent intent) {
		// Logged before the null check, so the line appears even when nothing starts.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
