package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * Interaction with the display compat.<br/>
 */
public class DisplayCompat {

    /**
     * Chosen once when the class loads.
     */
    static Impl impl;

    static {
        if (Build.VERSION.SDK_INT >= 13) {
            impl = new Api13Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * @param size the out size of display.
     * @param display the display to retrieve size.
     * @return same as the size parameter, filled with the size of the display.
     */
    public static Point getDisplaySize(final Display display, final Point size) {
        impl.getSize(display, size);
        return size;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class Api13Impl implements Impl {
        @Override
        public void getSize(final Display display, final Point size) {
            display.getSize(size);
        }
    }

    /**
     * Below API 13, Display.getSize is not available, so the deprecated width and height getters
     * are used.
     */
    static class BaseImpl implements Impl {

        @SuppressWarnings("deprecation")
        @Override
        public void getSize(final Display display, final Point size) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
    }

    interface Impl {
        void getSize(final Display display, final Point size);
    }

}
