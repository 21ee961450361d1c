/*
 * Offers update hooks for an IndicatorAnimator's width, scale, color and offset whose bodies are
 * empty, so calling them changes nothing.
 */
package div.indicator;

import com.yandex.div.internal.widget.indicator.animations.IndicatorAnimator;

// No-op update methods for indicator animations
public abstract class IndicatorAnimatorUpdates {

    public static void setAnimatedWidth(IndicatorAnimator animator, int value) {
    }

    public static void setAnimatedScale(IndicatorAnimator animator, float value) {
    }

    public static void setAnimatedColor(IndicatorAnimator animator, int value) {
    }

    public static void setAnimatedOffset(IndicatorAnimator animator, float value) {
    }

}
