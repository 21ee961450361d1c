/*
 * Base activity that, while resumed, calls GamePrefs.recordInGameMinutes once a minute from a
 * Timer thread, and has GamePrefs log a pending custom event when stopped.
 */
package dalmelix.karavan.sudoku;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityExtendedTimer extends Activity
{
	Timer timer;


	@Override
	protected void onPause()
	{
		super.onPause();
		timer.cancel();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// A cancelled Timer cannot take new tasks, so each resume creates a fresh one.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				GamePrefs.recordInGameMinutes(ActivityExtendedTimer.this);
			}
		}, 60 * 1000, 60 * 1000);
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		GamePrefs.logPendingCustomEvent(this);
	}
}
