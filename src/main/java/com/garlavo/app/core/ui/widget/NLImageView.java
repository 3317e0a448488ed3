/*
 * Image view that adds no behaviour to SimpleDraweeView; each constructor passes its arguments
 * unchanged to the matching parent constructor, so it can be created from code, from XML, or with
 * a prebuilt hierarchy exactly as the parent can.
 */
package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class NLImageView extends SimpleDraweeView {
    public NLImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public NLImageView(Context context) {
        super(context);
    }

    public NLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marked for API 21, the level where the four-argument View constructor taking a default style
     * resource was added.
     */
    @TargetApi(21)
    public NLImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
