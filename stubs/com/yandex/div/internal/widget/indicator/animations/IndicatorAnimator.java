package com.yandex.div.internal.widget.indicator.animations;

/** Stand-in for the div UI library's page indicator animator. */
public interface IndicatorAnimator {
}
