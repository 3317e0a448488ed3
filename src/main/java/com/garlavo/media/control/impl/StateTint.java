/*
 * Holds shared state-set arrays for building color state lists and tints drawables: tintDrawable
 * mutates the drawable so its state is not shared with other drawables from the same resource,
 * wraps it with DrawableCompat and applies the tint list to the wrapper.
 */
package com.garlavo.media.control.impl;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

class StateTint {
    /**
     * A negative attribute id matches when that state is absent, so this set matches a disabled
     * view.
     */
    static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    static final int[] STATE_FOCUSED = new int[]{android.R.attr.state_focused};
    static final int[] STATE_ACTIVATED = new int[]{android.R.attr.state_activated};
    static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
    /**
     * An empty set matches any state, so it belongs last in a state list as the fallback.
     */
    static final int[] EMPTY_STATE_SET = new int[] {};

    static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        // Callers must use the returned wrapper rather than the original drawable, because the
        // tint is set on the wrapper.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrappedDrawable, tint);
        return wrappedDrawable;
    }
}
