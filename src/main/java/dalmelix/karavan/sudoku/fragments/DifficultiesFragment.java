/*
 * Supplies a fragment view inflated from the start layout that Backgrounds picks for the
 * difficulty mode, with no widget setup.
 */
package dalmelix.karavan.sudoku.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalmelix.karavan.sudoku.Backgrounds;

public class DifficultiesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        Activity a = getActivity();

        // With a null parent, the root layout parameters from the inflated file are not applied
        // here.
        root = inflater.inflate(Backgrounds.getLayoutForStart(a,Backgrounds.StartMode.DIFFICULTS),null);


        return root;
    }

}
