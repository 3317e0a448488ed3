package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.SurfaceHolder;

/**
 * Interaction with the surface holder compat.<br/>
 */
public class SurfaceHolderCompat {

    /**
     * Chosen once when the class loads.
     */
    static Impl impl;

    static {
        // Checked from the highest API down; 18 and above behave the same as 11 and above.
        if (Build.VERSION.SDK_INT >= 18) {
            impl = new Api18Impl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * @return true if {@link #setType(SurfaceHolder, int)} has to be called on this platform.
     */
    public static boolean isSetTypeRequired() {
        return impl.isSetTypeRequired();
    }

    /**
     * @param holder the surface holder.
     * @param type The new type: either
     *        {@link android.view.SurfaceHolder#SURFACE_TYPE_NORMAL},
     *        {@link android.view.SurfaceHolder#SURFACE_TYPE_HARDWARE},
     *        {@link SurfaceHolder#SURFACE_TYPE_GPU},
     *        or {@link SurfaceHolder#SURFACE_TYPE_PUSH_BUFFERS}
     */
    public static void setType(final SurfaceHolder holder, final int type) {
        impl.setType(holder, type);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static class Api18Impl extends Api11Impl {

    }

    /**
     * From API 11 the platform sets the surface type on its own, so setType is a no-op and callers
     * can skip it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class Api11Impl extends BaseImpl {
        @Override
        public boolean isSetTypeRequired() {
            return false;
        }

        @Override
        public void setType(final SurfaceHolder holder, final int type) {
        }
    }

    /**
     * Below API 11 the holder's type must be set by hand, so the call is passed through.
     */
    static class BaseImpl implements Impl {
        @Override
        public boolean isSetTypeRequired() {
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setType(final SurfaceHolder holder, final int type) {
            holder.setType(type);
        }
    }

    interface Impl {
        boolean isSetTypeRequired();

        void setType(final SurfaceHolder holder, final int type);
    }

}
