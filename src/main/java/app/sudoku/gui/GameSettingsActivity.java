package app.sudoku.gui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dalmelix.karavan.sudoku.R;

/**
 * The game settings, kept in the default shared preferences that the play screen reads on resume.
 */
public class GameSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.game_settings);
    }
}
