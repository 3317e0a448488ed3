package com.garlavo.headerrecyclerview.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Utility class for {@link View} & {@link Animation} operates.
 */
public final class ViewUtils {

    /**
     * Set the visibility of the {@code view}.
     *
     * @param view The {@link View} object.
     */
    public static void setViewVisibility(final View view, final int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Null-tolerant like the other helpers, so callers can pass lookups that may have failed.
     */
    public static void setViewClickListener(final View view, final View.OnClickListener clickListener) {
        if (view != null) view.setOnClickListener(clickListener);
    }

    /**
     * Use {@link View#startAnimation(Animation)} to a valid {@code animation}.
     *
     * @param view      The {@link View} object.
     * @param animation The animation to play.
     */
    public static void startViewAnimation(final View view, final Animation animation) {
        if (view != null && animation != null) view.startAnimation(animation);
    }

    /**
     * Use {@link View#clearAnimation()} to clear any animation of {@code view}
     *
     * @param view The {@link View} object.
     */
    public static void clearViewAnimation(final View view) {
        if (view != null) view.clearAnimation();
    }

    /**
     * Shows from and hides to with GONE, so it no longer takes layout space. Either view may be
     * null and is then skipped.
     */
    public static void crossFade(final View from, final View to, final boolean animation) {
        // Either view can supply the Context. If both are null, no animation is loaded and every
        // later call does nothing.
        Context context = from != null ? from.getContext() : (to != null ? to.getContext() : null);
        if (animation && context != null) {
            // Fade in the current view
            ViewUtils.startViewAnimation(from, AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            // Fade out the other view
            ViewUtils.startViewAnimation(to, AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        } else {
            // Clear any animation of the current view
            ViewUtils.clearViewAnimation(from);
            // Clear any animation of the other view
            ViewUtils.clearViewAnimation(to);
        }
        // Visibility is set whether or not animation ran, so the end state never depends on the
        // animation flag.
        ViewUtils.setViewVisibility(from, View.VISIBLE);
        ViewUtils.setViewVisibility(to, View.GONE);
    }

}
