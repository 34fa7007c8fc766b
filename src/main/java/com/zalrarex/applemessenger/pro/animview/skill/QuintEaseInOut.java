/*
 * Quintic ease in and out: the first half grows with t to the fifth power and the second half
 * mirrors it, so at t = d/2 the result is b + c/2.
 */
package com.zalrarex.applemessenger.pro.animview.skill;

import com.zalrarex.applemessenger.pro.animview.BaseEasingMethod;

public class QuintEaseInOut extends BaseEasingMethod {

    public QuintEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t * t * t * t + b;
        }
        return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
    }
}
