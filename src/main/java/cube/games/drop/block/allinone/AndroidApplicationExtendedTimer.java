/*
 * Hosts a libGDX game inside a fixed layout and adds a banner ad. startGame inflates main_layout,
 * fills its root FrameLayout with the view built by initializeForView, and then asks AdsManager to
 * show the banner. Subclasses call it once their listener and configuration are ready. The
 * lifecycle overrides only call super. Each touch is reported to DetectTouchUtils before normal
 * dispatch.
 */
package cube.games.drop.block.allinone;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import dalmelix.karavan.sudoku.R;

import app.ads.applovin.AdsManager;

public class AndroidApplicationExtendedTimer extends AndroidApplication{
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    public void startGame(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setContentView(R.layout.main_layout);
        FrameLayout layout = findViewById(R.id.root_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // initializeForView builds the rendering view from the listener and config; MATCH_PARENT
        // makes it fill the root layout.
        View gameView = initializeForView(listener, config);
        layout.addView(gameView, params);

        // The banner is requested after the game view is added.
        AdsManager instance = AdsManager.getInstance(this);
        instance.showBanner();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reported under the libGDX package name, then passed on unchanged, so the touch tracking
        // never consumes an event.
        DetectTouchUtils.activityOnTouch("com.badlogic.gdx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
