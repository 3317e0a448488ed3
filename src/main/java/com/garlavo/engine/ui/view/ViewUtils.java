/*
 * Null-tolerant helpers for common view calls: each skips its action when the view, or for
 * animations the animation, is null. crossFade builds on them to show one view and remove another,
 * optionally with platform fade animations.
 */
package com.garlavo.engine.ui.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public final class ViewUtils {

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextSafe(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setClickListener(View view, View.OnClickListener l) {
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void crossFade(View viewIn, View viewOut, boolean animate) {
        // The context comes from whichever view exists, viewIn first; with neither, animate is
        // ignored and both clears do nothing.
        Context context = null;
        if (viewIn != null) {
            context = viewIn.getContext();
        } else if (viewOut != null) {
            context = viewOut.getContext();
        }
        if (animate && context != null) {
            startAnimation(viewIn,
                    AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

            startAnimation(viewOut,
                    AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        } else {
            clearAnimation(viewIn);
            clearAnimation(viewOut);
        }

        // Visibility is set in both branches, after any animation has started, so viewIn ends
        // VISIBLE and viewOut GONE either way.
        setVisibility(viewIn, View.VISIBLE);
        setVisibility(viewOut, View.GONE);
    }
}
