/*
 * Listens to one Android animation and acts only when it ends, first fading in each reveal view
 * over 300 ms and then starting each Lottie view in next. Android calls onAnimationEnd after
 * onAnimationCancel, so a cancelled animation still reveals and continues the chain.
 */
package animation;

import android.animation.Animator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Chains the win screen's animations: when one ends, it plays each next animation and fades in
 * each view to reveal.
 */
public class ViewAnimator implements Animator.AnimatorListener {
    private final LottieAnimationView[] next;
    private final View[] reveal;

    public ViewAnimator(LottieAnimationView[] next, View[] reveal) {
        this.next = next;
        this.reveal = reveal;
    }

    /**
     * With an empty reveal array, the end callback only starts the next animations.
     */
    public ViewAnimator(LottieAnimationView[] next) {
        this(next, new View[0]);
    }

    public ViewAnimator(View[] reveal) {
        this(new LottieAnimationView[0], reveal);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : reveal) {
            if (view != null) {
                // Alpha is set to zero before the view becomes visible, so it never shows a fully
                // opaque frame before the fade.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(300);
            }
        }
        for (LottieAnimationView view : next) {
            if (view != null) {
                view.playAnimation();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
