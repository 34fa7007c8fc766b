/*
 * Maps an animator's fraction to an eased value through the t, b, c, d form (elapsed time, start,
 * change, duration) that subclasses implement in calculate. evaluate scales the fraction by the
 * fixed duration, so fraction 0.5 with duration 1000 gives t 500. It then passes each result to
 * every added listener in the order they were added.
 */
package com.zalrarex.applemessenger.pro.animview;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

public abstract class BaseEasingMethod implements TypeEvaluator<Number> {
    protected float mDuration;
    private ArrayList<EasingListener> mListeners = new ArrayList<>();

    public interface EasingListener {
        void on(float time, float value, float start, float end, float duration);
    }

    public BaseEasingMethod(float duration) {
        mDuration = duration;
    }

    public void addEasingListeners(EasingListener... listeners) {
        for (EasingListener listener : listeners) {
            mListeners.add(listener);
        }
    }

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float t = mDuration * fraction;
        float b = startValue.floatValue();
        float c = endValue.floatValue() - startValue.floatValue();
        float d = mDuration;
        float result = calculate(t, b, c, d);
        for (EasingListener listener : mListeners) {
            // The fourth argument is the change c, not the end value: animating from 10 to 30,
            // listeners get 20.
            listener.on(t, result, b, c, d);
        }
        return result;
    }

    public abstract Float calculate(float t, float b, float c, float d);
}
