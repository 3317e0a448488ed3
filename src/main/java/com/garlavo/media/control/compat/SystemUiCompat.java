package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * The {@link SystemUiCompat} is used to handle system ui visibility.<br/>
 */
public class SystemUiCompat {

    /**
     * These constants are set before the static block assigns impl. They must not call anything
     * that uses impl, or it will still be null.
     */
    public static final int NORMAL_FLAGS = getFullscreenFlags(false);

    /**
     * Equals SYSTEM_UI_FLAG_IMMERSIVE_STICKY alone; NORMAL_FLAGS is 0.
     */
    public static final int NORMAL_LAYOUT_FLAGS = getLayoutFlags(false);

    public static final int FULLSCREEN_FLAGS = getFullscreenFlags(true);

    public static final int FULLSCREEN_LAYOUT_FLAGS = getLayoutFlags(true);

    static Impl impl;

    static {
        // Below API 16 every call is a no-op, and the getters return 0 or false.
        if (Build.VERSION.SDK_INT >= 16) {
            impl = new Api16Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * @return true if API change system ui visibility is {@link Build.VERSION_CODES#JELLY_BEAN}+
     */
    public static boolean isSupported() {
        return impl.isSupported();
    }

    /**
     * @param view the view
     * @return The current system ui visibility flags of the view, or 0 if not supported.
     * @see View#getSystemUiVisibility()
     */
    public static int getSystemUiVisibility(final View view) {
        return impl.getSystemUiVisibility(view);
    }

    /**
     * @param view the view
     * @param fitSystemWindows whether the view should fit the system windows.
     * @see View#setFitsSystemWindows(boolean)
     */
    public static void setFitsSystemWindows(final View view, final boolean fitSystemWindows) {
        impl.setFitsSystemWindows(view, fitSystemWindows);
    }

    /**
     * @param view the view
     * @return True if this view was configured to fit within the overall content
     *         area of its container.
     * @see View#getFitsSystemWindows()
     */
    public static boolean getFitsSystemWindows(final View view) {
        return impl.getFitsSystemWindows(view);
    }

    /**
     * @param view the view
     * @param visibility The new UI visibility flags.
     * @see View#setSystemUiVisibility(int)
     */
    public static void setSystemUiVisibility(final View view, final int visibility) {
        impl.setSystemUiVisibility(view, visibility);
    }

    /**
     * @param view the view
     * @param listener listener to be notified when the system ui's visibility changes
     */
    public static void setOnVisibilityChangeListener(final View view, final OnVisibilityChangeListener listener) {
        impl.setOnVisibilityChangeListener(view, listener);
    }

    /**
     * Only care about {@link View#SYSTEM_UI_FLAG_LOW_PROFILE}, {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION} and {@link View#SYSTEM_UI_FLAG_FULLSCREEN}.
     *
     * @param flags the flags
     * @return true if none of these flags is set.
     */
    public static boolean isDefaultVisibility(final int flags) {
        // Only the hide and low-profile bits count. A value carrying just LAYOUT_* or
        // IMMERSIVE_STICKY bits still counts as the default visibility.
        return (flags & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0;
    }

    /**
     * Uses {@link View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN} and {@link View#SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION}.
     *
     * @param fullscreen whether to lay out for hidden status bar and navigation bar
     * @return the visibility flags
     * @see #buildFullscreenFlags(boolean, boolean)
     */
    public static int getFullscreenFlags(final boolean fullscreen) {
        return buildFullscreenFlags(fullscreen, fullscreen);
    }

    /**
     * Build the layout visibility flags.
     *
     * @param hideStatusBar whether to lay out for a hidden status bar
     * @param hideNavigation whether to lay out for a hidden navigation bar
     * @return the visibility.
     */
    public static int buildFullscreenFlags(final boolean hideStatusBar, final boolean hideNavigation) {
        // Starts from 0, so passing false for both gives 0.
        int uiVisibility = 0;
        if (hideStatusBar) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (hideNavigation) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return uiVisibility;
    }

    /**
     * Always includes {@link View#SYSTEM_UI_FLAG_IMMERSIVE_STICKY}.
     *
     * @param fullscreen whether hide the status bar and the navigation bar
     * @return the visibility flags
     * @see #buildLayoutFlags(boolean, boolean)
     */
    public static int getLayoutFlags(final boolean fullscreen) {
        return buildLayoutFlags(fullscreen, fullscreen);
    }

    /**
     * Always includes {@link View#SYSTEM_UI_FLAG_IMMERSIVE_STICKY}; adds the layout and hide flags
     * for the status bar and the navigation bar as requested.
     *
     * @param fullscreen whether hide the status bar
     * @param hideNavigation whether hide the navigation bar
     * @return the visibility flags
     */
    public static int buildLayoutFlags(final boolean fullscreen, final boolean hideNavigation) {
        // Sticky immersive is kept even when nothing is hidden, so getLayoutFlags(false) is never
        // 0.
        int uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (fullscreen) {
            // Each bar gets both its LAYOUT_* bit and its hide bit, so content does not jump when
            // the bar goes away.
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (hideNavigation) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return uiVisibility;
    }

    static class BaseImpl implements Impl {

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public int getSystemUiVisibility(final View view) {
            return 0;
        }

        @Override
        public void setFitsSystemWindows(final View view, final boolean fitSystemWindows) {
        }

        @Override
        public boolean getFitsSystemWindows(final View view) {
            return false;
        }

        @Override
        public void setSystemUiVisibility(final View view, final int visibility) {

        }

        @Override
        public void setOnVisibilityChangeListener(final View view, final OnVisibilityChangeListener listener) {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class Api16Impl implements Impl {

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public int getSystemUiVisibility(final View view) {
            // A null view is tolerated here and by every other method of this class: it gives 0 or
            // false, or does nothing.
            return view != null ? view.getSystemUiVisibility() : 0;
        }

        @Override
        public void setFitsSystemWindows(final View view, final boolean fitSystemWindows) {
            if (view != null) {
                view.setFitsSystemWindows(fitSystemWindows);
            }
        }

        @Override
        public boolean getFitsSystemWindows(final View view) {
            return view != null && view.getFitsSystemWindows();
        }

        @Override
        public void setSystemUiVisibility(final View view, final int visibility) {
            if (view != null) {
                view.setSystemUiVisibility(visibility);
            }
        }

        @Override
        public void setOnVisibilityChangeListener(final View view, final OnVisibilityChangeListener listener) {
            if (view != null) {
                // Replaces any listener already on the view. The wrapper is installed even when
                // listener is null, and then drops each event.
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(final int visibility) {
                        // Checked on each callback, since the wrapper keeps the listener it was
                        // given.
                        if (listener != null) {
                            listener.onVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }

    interface Impl {
        boolean isSupported();

        int getSystemUiVisibility(final View view);

        void setFitsSystemWindows(final View view, final boolean fitSystemWindows);

        boolean getFitsSystemWindows(final View view);

        void setSystemUiVisibility(final View view, final int visibility);

        void setOnVisibilityChangeListener(final View view, final OnVisibilityChangeListener listener);
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(int visibility);
    }

}
