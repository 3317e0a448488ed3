package com.garlavo.android.nlwidgetkit.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * State sets for icon tints and a helper that tints a drawable with a ColorStateList.
 */
public final class DrawableTinter {

    public static final int[] DISABLED_STATES = {-android.R.attr.state_enabled};

    /**
     * Enabled, but the window does not have focus.
     */
    public static final int[] INACTIVE_STATES = {-android.R.attr.state_window_focused};

    public static final int[] ACTIVE_STATES = {android.R.attr.state_enabled};

    private DrawableTinter() {
    }

    /**
     * Returns a mutated copy of drawable tinted with tint, or null for a null drawable.
     */
    public static Drawable tint(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
