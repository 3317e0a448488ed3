/*
 * MediaRouteButton subclass with the three standard view constructors, so it can be built in code
 * or inflated from layout XML; it adds no behaviour of its own.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

/**
 * The cast button of the library; subclasses may gate its click.
 */
public class NLMediaRouteButton extends MediaRouteButton {

    public NLMediaRouteButton(Context context) {
        super(context);
    }

    public NLMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
