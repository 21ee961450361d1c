/*
 * Settings screen built from the prefoptions_minesweeper XML. On create, each stored key that
 * belongs to a list preference shows its current entry as summary and gets this activity as change
 * listener. The hide-title-bar checkbox switches fullscreen at once, and the cell-size entry opens
 * GetSizeActivity. onPreferenceChange keeps summaries current, turns the remove-ads choice into a
 * store page, and mirrors the board type into GamePrefs. The static getDifficultyName is also used
 * by the win screen.
 */
package dalmelix.minesweeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import java.util.Map;

public class PrefOptions extends PreferenceActivity implements OnPreferenceChangeListener {

	public static void openMarketPage(Activity activity){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.mines.noads"));
        // NO_HISTORY keeps the store page out of the back stack; NEW_TASK opens it in a task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
	}
	
    SharedPreferences sharedPrefs;
    
    /**
     * The difficulty is stored as a 1-based string. Text that fails to parse counts as 1, and the
     * value is clamped to the array, e.g. "5" with three names gives the last name and "0" gives
     * the first.
     */
    public static String getDifficultyName(Context context, SharedPreferences prefs){
    	Resources resources = context.getResources();
    	String[] difficultStrings = resources.getStringArray(R.array.difficultStrings);
    	int difficulty = Game.parseIntOrDefault(prefs.getString("difficultStr", "1"), 1);
    	if(difficulty < 1) difficulty = 1;
    	else if(difficulty > difficultStrings.length) difficulty = difficultStrings.length;
        return difficultStrings[difficulty-1];
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefoptions_minesweeper);
        setTitle(R.string.Settings);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Only keys that already have a stored value are visited, so a list preference with no
        // stored value keeps its XML summary and gets no change listener.
        for(Map.Entry<String, ?> e : getPreferenceManager().getSharedPreferences().getAll().entrySet()){
        	Preference pr = findPreference(e.getKey());
        	if(ListPreference.class.isInstance(pr)){
        		ListPreference prL = (ListPreference)pr;
        		prL.setSummary(prL.getEntry());
        		prL.setOnPreferenceChangeListener(this);
            }
        }
        
        CheckBoxPreference hideTitleBarCheckBox = ((CheckBoxPreference)findPreference("hideTitleBar"));
        if(hideTitleBarCheckBox.isChecked()) getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideTitleBarCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if((Boolean)newValue) getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				return true;
			}
        });
        
        Preference setSizePref = findPreference("setcellsize");

		// Returning false leaves the default click handling in place after GetSizeActivity is
		// started.
		setSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Context context = getWindow().getContext();
				Intent intent = new Intent(context, GetSizeActivity.class);
				startActivity(intent);
				return false;
			}
		});
                
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(ListPreference.class.isInstance(preference)){
			ListPreference preferencelist = (ListPreference) preference;
			if(preferencelist.getKey().equals("adTypeStr")) {
				int listentry = preferencelist.findIndexOfValue((String)newValue);
				String selected = (String)preferencelist.getEntries()[listentry];
				// The chosen entry's display text is compared with the removeAds string. Returning
				// false rejects the change, so the stored value stays as it was.
				if(getResources().getString(R.string.removeAds).equals(selected)){
					openMarketPage(this);
					return false;
				}
			}
			
			// The summary shows the entry text for the new value; returning true below lets the
			// value be stored.
			int listentry = preferencelist.findIndexOfValue((String)newValue); 
			preferencelist.setSummary(preferencelist.getEntries()[listentry]); 
			// The board type is stored as a Game.Preset ordinal, the form GamePrefs.getBoardType reads.
			if(preferencelist.getKey().equals("boardType"))
				GamePrefs.setBoardType(this, Game.Preset.values()[listentry]);
		}
		return true;
	}
	
}
