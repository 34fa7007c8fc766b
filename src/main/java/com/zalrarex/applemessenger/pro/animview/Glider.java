/*
 * Installs an easing method as a ValueAnimator's type evaluator, optionally registering easing
 * listeners on it first, and returns the same animator for chaining.
 */
package com.zalrarex.applemessenger.pro.animview;

import android.animation.ValueAnimator;

public class Glider {

    public static ValueAnimator glide(BaseEasingMethod easingMethod, float duration, ValueAnimator animator) {
        // Passes a null listener array, which the null check in the full overload skips.
        return glide(easingMethod, duration, animator, null);
    }


    public static ValueAnimator glide(final BaseEasingMethod easingMethod, final float duration, final ValueAnimator valueAnimator,
                                      final BaseEasingMethod.EasingListener... listeners) {
        if (listeners != null) {
            easingMethod.addEasingListeners(listeners);
        }
        valueAnimator.setEvaluator(easingMethod);
        return valueAnimator;
    }
}
