/*
 * Runs one game screen. onCreate reads the game variant from the launching intent, wires up the
 * digit displays and buttons, and calls loadOrStartGame. That method either restores a saved Game
 * from shared preferences or starts a new one through GameSetup. Touches, clicks, lifecycle
 * callbacks and chronometer ticks are handed to the PlayMode listener, which calls back into the
 * display helpers here (digit counters, face, flag switch, timer). Most forwarding points do
 * nothing while no listener is set. The static fields hold running, enabled and orientation state
 * for callers that have no instance.
 */
package dalmelix.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.TableLayout;

import app.ads.applovin.AdsManager;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.minesweeper.Game.GameVariant;
import dalmelix.minesweeper.Game.Preset;

public class PlayActivity extends Activity implements OnChronometerTickListener {
	
	/**
	 * Set to true in onCreate; nothing in this class sets it back to false.
	 */
	public static boolean sRunning;
	/**
	 * Set in onCreate to the most recently created instance and cleared when that instance is
	 * destroyed; currentOrientation reads it.
	 */
	private static Context sContext;
	/**
	 * Only written by setEnabled and read by isEnabled; nothing else in this class consults it.
	 */
	private static boolean sEnabled;
	
	private PlayMode gameListener;
	private Chronometer chronometer;
	private BoardView board;
	private Game gameModel;
	private int faceResId;
	/**
	 * loadOrStartGame clears this after every setup; otherwise it is only written and read through
	 * setDirty and isDirty.
	 */
	private boolean dirty;
	private ImageView mimeDysplay1;
	private ImageView mimeDysplay2;
	private ImageView mimeDysplay3;
	private ImageView timeDysplaySecAdress1;
	private ImageView timeDysplaySecAdress2;
	private ImageView timeDysplayMinAdress1;
	private ImageView timeDysplayMinAdress2;
    private Button faceButton;
    private Button setupButton;
	private Button flagMineButton;
	private boolean tapMode;
	private boolean hideTitleBar;
	private boolean vibrationEnabled;
	private boolean restoring;
	/**
	 * loadOrStartGame resets this to 0 each time a game is set up.
	 */
	private long elapsedMillis;
	
	private SharedPreferences prefs;
	
	/**
	 * Each instance creates its own generator at volume 100 on the music stream, which is also the
	 * stream onCreate binds to the volume keys; releaseTone frees it.
	 */
	final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 100); 
	
	OnClickListener m_faceListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			if(gameListener == null)
				return;
			gameListener.onRestartPressed(v);
		}
	};
	
	/**
	 * Returning false when there is no listener leaves the event unconsumed, so the face button's
	 * click listener still fires.
	 */
	OnTouchListener m_touchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(gameListener == null)
				return false;
			return gameListener.onTouch(v, event);
		}
	};
	
	OnClickListener m_setupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(gameListener == null)
				return;
			gameListener.onViewReleased(v);
		}
	};
	
	/**
	 * Reset to SINGLE in every onCreate. DAILY forces the standard preset in loadOrStartGame and
	 * hides the setup button in onCreate.
	 */
	private Game.GameStyle playMode = Game.GameStyle.SINGLE;
	
	public static void setEnabled(boolean enabled){
		sEnabled = enabled;
	}
	
	public static boolean isEnabled(){
		return sEnabled;
	}
	
	/**
	 * Fills the three mine digits from right to left; a digit outside 0..9, which happens for
	 * negative counts or counts above 999, is drawn as 0 through digitResource.
	 */
	public void showMineCount(int mineCount){
		if(mimeDysplay1 == null) return;
		if(mimeDysplay2 == null) return;
		if(mimeDysplay3 == null) return;
		
		// Splits into hundreds, tens and ones, e.g. 123 gives d3=1, d2a1=100, d2=23/10=2, d1a1=120
		// and d1=3.
		int d3 = mineCount/100;
		int d2a1 = d3*100;
		int d2 = (mineCount-d2a1)/10;
		int d1a1 = d2*10+d2a1;
		int d1 = mineCount - d1a1;
		
		mimeDysplay1.setImageResource(digitResource(d1));
		mimeDysplay2.setImageResource(digitResource(d2));
		mimeDysplay3.setImageResource(digitResource(d3));
	}
	
	/**
	 * Draws mm:ss on four digit images, e.g. 754000 ms gives sec=754 and min=12, then sec=4,
	 * sec2=3, min=2 and min2=1, shown as 12:34.
	 */
	public void showTime(long milliseconds){
		if(timeDysplaySecAdress1 == null) return;
		if(timeDysplaySecAdress2 == null) return;
		if(timeDysplayMinAdress1 == null) return;
		if(timeDysplayMinAdress2 == null) return;
		
		long sec = milliseconds / 1000;
		long min = sec/60;
		sec = sec - min*60;
		long sec2 = sec/10;
		sec = sec - sec2*10;
		long min2 = min/10;
		min = min - min2*10;
		
		// The cap applies only from 1000 minutes on; any tens-of-minutes value above 9 is still
		// drawn as 0 by digitResource.
		if(min2>=100) min2 = 99;

		timeDysplaySecAdress1.setImageResource(digitResource((int)sec));
		timeDysplaySecAdress2.setImageResource(digitResource((int)sec2));
		timeDysplayMinAdress1.setImageResource(digitResource((int)min));
		timeDysplayMinAdress2.setImageResource(digitResource((int)min2));
	}
	
	public void	setFlagMineSwitch(boolean isMineMode){
		if(flagMineButton == null) return;
		flagMineButton.setBackgroundResource(isMineMode ? 
				R.drawable.flagmineswitcher_mine : R.drawable.flagmineswitcher_flag);
	}
	
	/**
	 * The intent extra holding a GameVariant ordinal, read by onCreate here and by
	 * WinActivityGLES.
	 */
	public static String GAME_TYPE_EXTRA = "GAMEPLAY";
	
	/**
	 * hasSavedState becomes true either from a restored bundle or after the first loadOrStartGame.
	 * As a result, isNewGame can report true only for the first setup in a fresh activity.
	 */
	private boolean hasSavedState = false;
	private boolean isNewGame = false;
	
	public int getFaceResource() {
		return faceResId;
	}
	
	/**
	 * Returns -1 while no created PlayActivity is left undestroyed.
	 */
	public static int currentOrientation(){
		Context context = sContext;
		if(context == null) return -1;
		return getOrientationIndex(context);
	}

	/**
	 * Any orientation other than portrait, including landscape and undefined, maps to 1.
	 */
	public static int getOrientationIndex(Context context){
		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			return 0;
		return 1;
	}
	
	public void initAppState(){
		GamePrefs.trackReturnVisit(this);
	}
	
	/**
	 * Same digit split as showTime, but it leaves out a zero tens-of-minutes digit. For example,
	 * 65000 ms gives "1:05". Minutes from 100 are printed whole, e.g. 150 minutes gives "150:00".
	 */
	public static String formatTime(long millis){
		long sec = millis / 1000;
		long min = sec/60;
		sec = sec-min*60;
		long sec2 = sec/10;
		sec = sec-sec2*10;
		long min2 = min/10;
		min = min-min2*10;
		
		if(min2>=100) min2 = 99;
		
		String res;
		if(min2 == 0) res = min + ":" + sec2 + sec;
		else res = "" + min2 + min + ":" + sec2 + sec;
		return res;
	}

	public void redrawBoard() {
		if(board != null)
			board.invalidate();
	}

	/**
	 * The listener decides: only a true result lets the activity handle back normally, which
	 * usually finishes it.
	 */
	@Override
	public void onBackPressed(){
		if(gameListener != null) {
			if(gameListener.onBackPressed())
				super.onBackPressed();
		} else super.onBackPressed();
	}
	
	public void setElapsedMillis(long millis){ 
		elapsedMillis = millis;
	}
	
	public void setGameListener(PlayMode listener){
		this.gameListener = listener;
	}
	
	public void setGame(Game game){
		this.gameModel = game;
	}
	
	private void resetPlayMode(){
		playMode = Game.GameStyle.SINGLE;
	}
	
	public void setHideTitleBar(boolean hideTitleBar) {
		this.hideTitleBar = hideTitleBar;
	}
	
	/**
	 * The hidden chronometer added in onCreate exists only as a tick source, and each tick runs
	 * the listener's onSetup.
	 */
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		if(gameListener == null) return;
		gameListener.onSetup();
	}
	
	/**
	 * Any value outside 0..9 falls to the default and maps to the zero image.
	 */
	public static int digitResource(int digit){
		switch(digit){
		case 0: return R.drawable.c0;
		case 1: return R.drawable.c1;
		case 2: return R.drawable.c2;
		case 3: return R.drawable.c3;
		case 4: return R.drawable.c4;
		case 5: return R.drawable.c5;
		case 6: return R.drawable.c6;
		case 7: return R.drawable.c7;
		case 8: return R.drawable.c8;
		case 9: return R.drawable.c9;
		default: return R.drawable.c0;
		}
	}
	
	public void showSorrowFace() { 
		if(faceButton==null) return;
		faceResId = R.drawable.sorrow;
		faceButton.setBackgroundResource(R.drawable.sorrow); 
	}
	
	public void showSmileFace() { 
		if(faceButton==null) return;
		faceResId = R.drawable.smile;
		faceButton.setBackgroundResource(R.drawable.smile); 
	}

	/**
	 * Unlike the sorrow and smile faces, this one and setFaceBackground leave faceResId alone, so
	 * getFaceResource still returns the last smile or sorrow.
	 */
	public void showConfusedFace() { 
		if(faceButton==null) return;
		faceButton.setBackgroundResource(R.drawable.confused); 
	}
	
	public void setFaceBackground(int backgroundResource) { 
		if(faceButton==null) return;
		faceButton.setBackgroundResource(backgroundResource); 
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	OnClickListener m_flagListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			if(gameListener == null)
				return;
			gameListener.onViewPressed(v);
		}
	};
	
	public long getElapsedMillis() {
		return elapsedMillis;
	}

	public void clearBoard(){
		if(gameListener == null) return;
		gameListener.onGameEnd();
	}
	
	/**
	 * Plays tone type 44 for 150 ms, and only when the beep preference is on.
	 */
	public void playTone(){
		if(GamePrefs.isBeepEnabled(this)){
			if(tone != null) tone.startTone(44, 150);
		}
	}
	
	public void releaseTone(){
		if(tone == null) return;
		tone.release();
	}
	
	public void startTimer(){
		if(chronometer == null) return;
		chronometer.start();
	}
	
	public void stopTimer(){
		if(chronometer == null) return;
		chronometer.stop();
	}
	
	public boolean isRestoring() {
		return restoring;
	}
	
	public void setRestoring(boolean restoring) {
		this.restoring = restoring;
	}

	/**
	 * Vibrates for 50 ms. From API 26 it uses VibrationEffect; earlier versions use the plain
	 * duration overload.
	 */
	public void vibrate(){
		if(!vibrationEnabled) return;
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) 
		    v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
		else
		    v.vibrate(50);
	}

	public void setVibrationEnabled(boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}

	public void startGame(GameVariant gameType, Preset preset) {
		loadOrStartGame(gameType, preset, false);
	}

	/**
	 * The do/while(false) acts as a block that can be left with break. Any failed check leaves
	 * newGame true and falls through to a fresh setup.
	 */
	public void loadOrStartGame(GameVariant gameType, Preset preset, boolean allowLoadGame) {
		boolean newGame = true;
		
		do {
			if(!allowLoadGame) break;
			SharedPreferences settings = getSharedPrefs();
			// This sits inside the block, so a DAILY game is forced to the standard preset only
			// when loading is allowed.
			if(playMode == Game.GameStyle.DAILY) preset = Preset.standard;
			if(settings == null) break;
			// A saved game is looked for only when the flag keyed by the variant's string form,
			// e.g. "gameSaved_pk" plus the variant, is true.
			if(!settings.getBoolean("gameSaved_pk"+gameType, false)) break;
			
			GameStorage gameStorage = new GameStorage(gameType);
			
			// A loaded game becomes the shared Game instance, and its own preset replaces the one
			// passed in; a null load keeps the new-game path.
			Game lgame = gameStorage.loadGame(settings);
			if(lgame != null){
				newGame = false;
				Game.setInstance(lgame);
				preset = lgame.getPreset();
			}
			
		} while (false);
		
		// GameSetup receives the board, preset, variant and play mode, and is told whether to
		// build a new game or use the restored one.
		GameSetup setup = new GameSetup(this, board, preset, gameType, playMode);
		setup.start(newGame);
		
		setDirty(false);
		// gameModel is read from here on, so setup.start must leave it assigned through setGame.
		// Sorrow shows only for a restored game that is over and not won.
		if(newGame || !gameModel.isOver() || gameModel.isWon())
			showSmileFace();
		else {
			showSorrowFace();
		}
		
		setFlagMineSwitch(gameModel.isHintsEnabled());
		showMineCount(gameModel.getMinesLeft());
		// getStartTime is scaled by 1000 here, so it holds seconds.
		showTime(gameModel.getStartTime() * 1000L);
		setElapsedMillis(0);
		
		// In DETONATION the time display shows the safe cells left instead. A new game starts at
		// 10, drawn through showTime as 10000 ms, i.e. the digits 00:10.
		if(gameType==GameVariant.DETONATION){
			if(newGame) gameModel.setSafeCellsLeft(10);
			showTime(gameModel.getSafeCellsLeft()*1000);
		}
	
		// Only the first setup of an activity not restored from a bundle can report a new game;
		// every later setup, and any setup after a restore, reports false.
		if(!hasSavedState) {
			hasSavedState = true;
			isNewGame = newGame;
		} else {
			isNewGame = false;
		}
		
		// Restored games skip onGameStart. For new games the listener must already be set, since
		// this call has no null check.
		if(newGame) gameListener.onGameStart();
	}
	
	/**
	 * MINESWEEPER takes the board type from preferences and DETONATION takes its default
	 * difficulty; any other variant keeps the standard preset.
	 */
	public void startGameOfType(GameVariant gameType, boolean allowLoad) {
		Preset preset = Preset.standard;
		switch(gameType) {
		case DETONATION:
			preset = DetonationPlay.defaultDifficulty;
			break;
		case MINESWEEPER:
			preset = GamePrefs.getBoardType(this);
			break;
		}
		loadOrStartGame(gameType, preset, allowLoad);
	}
	
	public void initAds(){
		AdsManager.getInstance(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestFeature must come before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		sRunning = true;
		sContext = this;
		
		hasSavedState  = savedInstanceState != null;
		
		resetPlayMode();
		
		Intent parentIntent = this.getIntent();
		// The extra is a GameVariant ordinal and defaults to MINESWEEPER when absent.
		GameVariant gameType = GameVariant.values()[parentIntent.getIntExtra(
				GAME_TYPE_EXTRA, GameVariant.MINESWEEPER.ordinal())];
		
		// With false, preference defaults are written only the first time, so later starts leave
		// values the user changed.
		PreferenceManager.setDefaultValues(this, R.xml.prefoptions_minesweeper, false);
		
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	//setting desirable layout
		setContentView(R.layout.activity_play);
		
		//finding Display views
		mimeDysplay1 = findViewById(R.id.MinesDysplay1);
		mimeDysplay2 = findViewById(R.id.MinesDysplay2);
		mimeDysplay3 = findViewById(R.id.MinesDysplay3);
		timeDysplaySecAdress1 = findViewById(R.id.TimeDysplayS1);
		timeDysplaySecAdress2 = findViewById(R.id.TimeDysplayS2);
		timeDysplayMinAdress1 = findViewById(R.id.TimeDysplayM1);
		timeDysplayMinAdress2 = findViewById(R.id.TimeDysplayM2);

		//click listener
        faceButton = findViewById(R.id.buttonBegin);
        faceButton.setOnClickListener(m_faceListener);
        faceButton.setOnTouchListener(m_touchListener);
		
		showSmileFace();
        
        //show Setup button and listener
        setupButton = findViewById(R.id.ButtonSetup);
        setupButton.setOnClickListener(m_setupListener);
        flagMineButton = findViewById(R.id.ButtonMineFlag);
        flagMineButton.setOnClickListener(m_flagListener);
        
        if(playMode == Game.GameStyle.DAILY){
        	setupButton.setVisibility(View.INVISIBLE);
        } else {
        	setupButton.setVisibility(View.VISIBLE);
        }
        
        // DETONATION hides both the setup and the flag/mine buttons, whatever playMode decided
        // above.
        if(gameType == GameVariant.DETONATION){
        	setupButton.setVisibility(View.INVISIBLE);
        	flagMineButton.setVisibility(View.INVISIBLE);
        }
		
		board = findViewById(R.id.minesweeper_board);
		
		// Without the board view, no game is set up and no chronometer is created.
		if(board != null){
			// The chronometer does not exist yet during this call, so startTimer and stopTimer do
			// nothing during setup because of their null checks.
			startGameOfType(gameType, true);
			
            chronometer = new Chronometer(this);
            
            TableLayout tl = findViewById(R.id.myTableLayout);
            // The 0x0 layout keeps the chronometer invisible; it only delivers ticks.
            tl.addView(this.chronometer, new TableLayout.LayoutParams(0,0));
            chronometer.setOnChronometerTickListener(this);
		}

		initAppState();
		
		initAds();
	}

	/**
	 * Loaded lazily and cleared in onDestroy, so a later call loads it again.
	 */
	public SharedPreferences getSharedPrefs() {
		if(prefs == null){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return prefs;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points to this instance, so a newer activity that already
		// replaced it keeps its reference.
		if(sContext == this) sContext = null;
		AdsManager.getInstance(this).onDestroy();
		if(gameListener != null) gameListener.onDestroy();
		prefs = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AdsManager.getInstance(this).onPause();
		if(gameListener != null)
			gameListener.onPause();
	}
	
	/**
	 * Runs on every window focus change, because the system can bring the bars back; the immersive
	 * flags are set again each time.
	 */
	public void applyFullscreen() { 
		if(hideTitleBar) {	
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
			        View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		AdsManager.getInstance(this).onResume();
		
		if(gameListener != null) {
			// The listener resumes first and then reapplies settings, which may have been changed
			// on the settings screen.
			gameListener.onResume();
			gameListener.applySettings();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(gameListener != null)
			gameListener.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		applyFullscreen();
	}
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isAvailable() {
		return true;
	}
	
	public boolean isNewGame() {
		return isNewGame;
	}
	
	public void setTapMode(boolean tapMode) {
		this.tapMode = tapMode;
	}
	
	public boolean isTapMode() {
		return tapMode;
	}
	
	public void onCellTap(int index, int opval) {
		if(gameListener == null) return;
		gameListener.onCellClick(index, opval); 
	}
	
	public void onCellLongPress(int index, int opval) {
		if(gameListener == null) return;
		gameListener.onCellLongPress(index, opval);
	}
	
	public void onCellAction(int index, int opval, int xoffset) {
		if(gameListener == null) return;
		gameListener.onCellDrag(index, opval, xoffset);
	}

	/**
	 * Despite the name, this shows an interstitial ad tagged with the MINESWEEPER game type and
	 * the event.
	 */
	public void logEvent(String event) {
		GamePrefs.GameType xGameType = GamePrefs.GameType.MINESWEEPER;
		AdsManager.getInstance(this).showInterstitial(null, xGameType.name(), event);
	}
	
	public void showAd(String event) {
		GamePrefs.GameType xGameType = GamePrefs.GameType.MINESWEEPER;
		// Runs after a reward is granted and calls the listener only if one is still set at that
		// moment.
		Runnable resume = new Runnable() {
			@Override
			public void run() {
				if(gameListener == null) return;
				gameListener.onRewardGranted();
			}
		};
		AdsManager.getInstance(this).showRewarded(null, resume, xGameType.name(), event);
	}

	/**
	 * Forwards to the listener's onAfterStart; it does nothing without a listener.
	 */
	public void resetBoard() {
		if(gameListener == null) return;
		gameListener.onAfterStart();
	}
	
}
