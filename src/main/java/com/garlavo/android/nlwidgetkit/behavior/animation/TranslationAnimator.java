/*
 * Creates a 300 ms vertical slide animator on translationY, easing with one shared
 * LinearOutSlowInInterpolator.
 */
package com.garlavo.android.nlwidgetkit.behavior.animation;

import android.animation.ObjectAnimator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class TranslationAnimator {

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

    public static ObjectAnimator createTranslationAnimator(View view, int distance) {
        // With only an end value given, the animation starts from the view's current translationY;
        // distance is an absolute target, so 0 returns the view to its laid-out spot.
        ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance);
        translationObjectAnimator.setDuration(300);
        translationObjectAnimator.setInterpolator(interpolator);
        return translationObjectAnimator;
    }

}
