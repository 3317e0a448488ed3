/*
 * Creates a fade animator: an ObjectAnimator that drives a view's alpha from startValue to
 * endValue over 300 ms. Every animator it returns eases with the same shared
 * LinearOutSlowInInterpolator.
 */
package com.garlavo.android.nlwidgetkit.behavior.animation;

import android.animation.ObjectAnimator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class Constants {

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

    public static ObjectAnimator createAlphaAnimator(View view, float startValue, float endValue) {
        ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, startValue, endValue);
        translationObjectAnimator.setDuration(300);
        translationObjectAnimator.setInterpolator(interpolator);
        return translationObjectAnimator;
    }

}
