/*
 * Hosts the three pages in a ViewPager whose adapter builds a new fragment for each position, and
 * drives the pager with a single next button.
 */
package dalmelix.karavan.sudoku.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import tutorial.TutorialPage1Fragment;
import tutorial.TutorialPage2Fragment;
import tutorial.TutorialPage3Fragment;

/**
 * Pages through the three tutorial pages; the button leads to the next page and closes the
 * tutorial after the last.
 */
public class TutorialActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamePrefs.applyTheme(this);
        setContentView(R.layout.activity_tutorial);

        final ViewPager pager = findViewById(R.id.tutorialPager);
        // With this behaviour only the page on screen is resumed; neighbouring pages that the
        // pager keeps stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TutorialPage1Fragment();
                    case 1:
                        return new TutorialPage2Fragment();
                    // Position 2, the last page, falls through to default.
                    default:
                        return new TutorialPage3Fragment();
                }
            }

            @Override
            public int getCount() {
                // The count, the switch and the < 2 test in the button handler must agree; adding
                // a page means changing all three.
                return 3;
            }
        });

        findViewById(R.id.tutorialNextButton).setOnClickListener(v -> {
            // On pages 0 and 1 the button moves on by one; on page 2 it ends the activity.
            if (pager.getCurrentItem() < 2) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                finish();
            }
        });
    }
}
