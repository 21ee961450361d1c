/*
 * Builds the start screen's new/continue panel and, when StartActivity hosts it, fills in the
 * continue entry. updateContinueButton reads the activity's puzzle DAO and time formatter and the
 * saved continue id from GamePrefs. If continuing is not allowed, it removes the continue row.
 * Otherwise it shows that row with the saved game's elapsed time and description, and removes the
 * tutorial button instead.
 */
package dalmelix.karavan.sudoku.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import database.PuzzleDao;

import dalmelix.karavan.sudoku.Backgrounds;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.StartActivity;
import app.sudoku.gui.TimeFormatter;

import game.SudokuGame;

public class StartFragment extends Fragment {

    public void updateContinueButton(View root,StartActivity a)
    {
        PuzzleDao dbHelper = a.getDbHelper();
        TimeFormatter gdata = a.getGameState();
        // If any of these is missing, the layout stays exactly as inflated.
        if (root == null || dbHelper == null || gdata == null) {
            return;
        }
        if(!GamePrefs.isContinueAllowed(a)) {
            View llContinue = root.findViewById(R.id.llContinueButton);
            ViewGroup parenCont = root.findViewById(R.id.newContinueLL);
            if(llContinue!=null && parenCont!=null)
                parenCont.removeView(llContinue);
            return;
        }
        View llContinue = root.findViewById(R.id.llContinueButton);
        if(llContinue!=null)
            llContinue.setVisibility(View.VISIBLE);
        SudokuGame puzzle = dbHelper.getById(GamePrefs.getContinueId(a));
        String gameInfo = puzzle.describe(a);
        TextView t = root.findViewById(R.id.continueText);
        if(t!=null) {
            // The text reads as the formatted elapsed time, a dash, then the puzzle description.
            t.setText(gdata.formatElapsed(puzzle.getPlayedTime()) + " - " + gameInfo);
            t.invalidate();
        }
        View tutorialShowButton = root.findViewById(R.id.tutorialShowButton);
        ViewGroup parenCont = root.findViewById(R.id.newContinueLL);
        if(tutorialShowButton!=null && parenCont!=null)
            parenCont.removeView(tutorialShowButton);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        Activity a = getActivity();

        root = inflater.inflate(Backgrounds.getLayoutForStart(a,Backgrounds.StartMode.NEW_CONTINUE),null);
        // Other hosts get the panel with the continue entry untouched, since only StartActivity
        // provides the DAO and formatter.
        if(a instanceof StartActivity) {
            updateContinueButton(root,(StartActivity)a);
        }

        return root;
    }

}
