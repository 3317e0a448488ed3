package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Interaction with the view layer compat.<br/>
 */
public class ViewLayerCompat {

    /**
     * Chosen once when the class loads, so every call on a device goes through the same
     * implementation.
     */
    static Impl impl;

    static {
        // Checked from the highest API down, so a device at 17 or above never falls into the 11
        // branch.
        if (Build.VERSION.SDK_INT >= 17) {
            impl = new Api17Impl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * @param view the view to query.
     * @see View#getLayerType()
     */
    public static int getLayerType(final View view) {
        return impl.getLayerType(view);
    }

    /**
     * @param view the view to be modified.
     * @param layerType the new layer type of this view
     * @param paint the paint used to compose the layer. This argument is optional
     *        and can be null. It is ignored when the layer type
     *        is {@link View#LAYER_TYPE_NONE}
     * @see View#setLayerType(int, android.graphics.Paint)
     */
    public static void setLayerType(final View view, final int layerType, final Paint paint) {
        impl.setLayerType(view, layerType, paint);
    }

    /**
     * Adds nothing to Api11Impl and behaves the same.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class Api17Impl extends Api11Impl {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class Api11Impl implements Impl {
        @Override
        public int getLayerType(final View view) {
            return view.getLayerType();
        }

        @Override
        public void setLayerType(final View view, final int layerType, final Paint paint) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Below API 11 layers are not available: the getter reports 0, which is View.LAYER_TYPE_NONE,
     * and the setter does nothing.
     */
    static class BaseImpl implements Impl {

        @Override
        public int getLayerType(final View view) {
            return 0;
        }

        @Override
        public void setLayerType(final View view, final int layerType, final Paint paint) {
        }
    }

    interface Impl {
        int getLayerType(final View view);

        void setLayerType(final View view, final int layerType, final Paint paint);
    }

}
