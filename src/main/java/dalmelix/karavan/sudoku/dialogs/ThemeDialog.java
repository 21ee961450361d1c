/*
 * Lets the user pick a colour theme and a background from two radio groups, and saves each choice
 * through GamePrefs as soon as it is checked. onCreateView builds a full-screen window with no
 * title, finds the widgets, registers this fragment as the listener of both groups, and then calls
 * restoreSelection to check the buttons that match the stored preferences. A colour choice retints
 * the two labels and the OK button with a colour read from the chosen theme style. A background
 * choice loads an XML drawable and applies it to the main layout. The hosting activity hears of
 * every change through ThemeListener.onThemeChanged, and of the dialog closing through
 * onThemeDismissed.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import analytics.ButtonTint;

import dalmelix.karavan.sudoku.Backgrounds;
import dalmelix.karavan.sudoku.ConstraintRadioGroup;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeDialog extends DialogFragment implements ConstraintRadioGroup.OnCheckedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window's content is set, so it comes first, ahead
        // of the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // MATCH_PARENT makes the dialog span the screen width; the params only take effect once
        // setAttributes is called below.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Immersive-sticky together with hide-navigation keeps the status and navigation bars
        // hidden while the dialog is on screen.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
        View view = inflater.inflate(R.layout.theme_dialog, null);

        textSelectColor = view.findViewById(R.id.textSelectColor);
        textSelectBackground = view.findViewById(R.id.textSelectBackground);
        okButton = view.findViewById(R.id.buttonThemeOk);
        colorRadioGroup = view.findViewById(R.id.radioGroup1);
        // Both radio groups share this listener; onCheckedChanged tells them apart by group id.
        colorRadioGroup.setOnCheckedChangeListener(this);
        backgroundRadioGroup = view.findViewById(R.id.radioGroup2);
        backgroundRadioGroup.setOnCheckedChangeListener(this);
        themeMainLayout = view.findViewById(R.id.themeMainLayout);

        // restoreSelection reads colorRadioGroup and backgroundRadioGroup, so it must run after
        // the findViewById calls above have assigned them.
        restoreSelection();

        view.findViewById(R.id.buttonThemeOk).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // no callback is made then. Here the listener is optional, unlike in onCheckedChanged.
        final Activity activity = getActivity();
        if (activity instanceof ThemeListener) {
            ((ThemeListener) activity).onThemeDismissed();
        }
    }

    /**
     * Maps the stored theme style id to its colour button. Any id not in the switch falls back to
     * radioButton1, the same button used for Theme_Default. The stored background is the checked
     * button id itself, because onCheckedChanged saves checkedId, so it is handed straight back to
     * checkButton.
     */
    public void restoreSelection() {
        int theme = GamePrefs.getThemeResId(getActivity());

        if (theme == R.style.Theme_Default) {
            colorRadioGroup.checkButton(R.id.radioButton1);
        } else {
            switch (theme) {
                case R.style.Theme_PaperI: colorRadioGroup.checkButton(R.id.radioButton2); break;
                case R.style.Theme_PaperII: colorRadioGroup.checkButton(R.id.radioButton3); break;
                case R.style.Theme_PaperIII: colorRadioGroup.checkButton(R.id.radioButton4); break;
                case R.style.Theme_PaperIV: colorRadioGroup.checkButton(R.id.radioButton5); break;
                default:
                    colorRadioGroup.checkButton(R.id.radioButton1); break;
            }
        }
        backgroundRadioGroup.checkButton(GamePrefs.getBackground(getActivity()));
    }

    @Override
    public void onCheckedChanged(ConstraintRadioGroup group, int checkedId) {

        // Both casts to ThemeListener below are unchecked, so the hosting activity must implement
        // ThemeListener or a ClassCastException is thrown here.
        switch (group.getId()) {
            case R.id.radioGroup1:
                // Example: checking radioButton3 saves Theme_PaperII, then reads that style's
                // colour for the labels and the OK button.
                int theme = themeForButton(checkedId);
                GamePrefs.setTheme(getActivity(), theme);
                ((ThemeListener) getActivity()).onThemeChanged();
                int themeColor = colorForTheme(theme);
                textSelectColor.setTextColor(themeColor);
                textSelectBackground.setTextColor(themeColor);
                ButtonTint.tint(okButton, themeColor);
                break;
            case R.id.radioGroup2:
                GamePrefs.setBackground(getActivity(), checkedId);
                // The checked button id maps to a file name through Backgrounds. If loadDrawable
                // fails and returns null, setBackground(null) below clears the layout's
                // background.
                Drawable backgroundDrawable = loadDrawable(getActivity(), Backgrounds.getBackgroundFile(checkedId));
                ((ThemeListener) getActivity()).onThemeChanged();
                themeMainLayout.setBackground(backgroundDrawable);
                break;
        }

    }

    /**
     * Resolves the SudokuBoardView styleable against the given theme style. The TypedArray has to
     * be recycled after use, and that is done before returning.
     */
    public int colorForTheme(int theme) {

        TypedArray array = getActivity().obtainStyledAttributes(theme,
                R.styleable.SudokuBoardView);

        // attribute index 8 of the SudokuBoardView styleable, white if unset
        int color = array.getColor(8, 0xFFFFFFFF);
        array.recycle();
        return color;
    }

    /**
     * The inverse of the mapping in restoreSelection. Any unknown button id yields Theme_Default.
     */
    public int themeForButton(int id) {
        switch (id) {
            case R.id.radioButton1: return R.style.Theme_Default;
            case R.id.radioButton2: return R.style.Theme_PaperI;
            case R.id.radioButton3: return R.style.Theme_PaperII;
            case R.id.radioButton4: return R.style.Theme_PaperIII;
            case R.id.radioButton5: return R.style.Theme_PaperIV;
        }
        return R.style.Theme_Default;
    }

    /**
     * Contract for the hosting activity. onThemeChanged follows each saved colour or background
     * change, and onThemeDismissed follows the dialog closing.
     */
    public interface ThemeListener {

        public void onThemeChanged();

        public void onThemeDismissed();
    }


    /**
     * Returns null when the lookup or the parse fails. A name that matches no drawable gives
     * identifier 0, so getXml throws NotFoundException, which is caught here. fileName must have
     * at least four characters, or substring throws, and that exception is not caught.
     */
    public static Drawable loadDrawable(Context context, String fileName) {
        Drawable drawable = null;
        try {
            Resources resources = context.getResources();
            // the resource name is the file name without its 4-character extension
            XmlPullParser parser = resources.getXml(resources.getIdentifier(
                    fileName.substring(0, fileName.length() - 4), "drawable", context.getPackageName()));
            drawable = Drawable.createFromXml(resources, parser);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Receives the chosen background drawable in onCheckedChanged.
     */
    private View themeMainLayout;

    private TextView textSelectColor;
    private TextView textSelectBackground;
    private android.widget.Button okButton;

    /**
     * Package-private and assigned only in onCreateView. They are null before that, so
     * restoreSelection can only run after the view exists.
     */
    ConstraintRadioGroup colorRadioGroup;
    ConstraintRadioGroup backgroundRadioGroup;
}
