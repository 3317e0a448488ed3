/*
 * Adds the action view of a CastMediaRouteActionProvider as a child, and forwards the dialog
 * factory and route selector to that provider. The nested provider always creates an
 * NLMediaRouteButton, so the button shown in the bar is that subclass.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;

import com.garlavo.media.control.impl.CommonControlBar;

/**
 * A control bar holding the cast button, made by a CastMediaRouteActionProvider.
 */
public class NLCommonCastControlBar extends CommonControlBar {
    private CastMediaRouteActionProvider mProvider;

    public NLCommonCastControlBar(Context context) {
        super(context);
        init(context);
    }

    public NLCommonCastControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Runs from the constructors, so a subclass override runs before that subclass's own
        // fields are initialised; subclasses can override it to supply another provider.
        mProvider = createMediaRouteActionProvider(context, 0);
        addView(mProvider.onCreateActionView());
    }

    protected CastMediaRouteActionProvider createMediaRouteActionProvider(Context context, int res) {
        return new CastMediaRouteActionProvider(context);
    }

    public CastMediaRouteActionProvider getCastMediaRouteActionProvider() {
        return mProvider;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mProvider.setDialogFactory(factory);
    }

    /**
     * A null selector finds no route.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        mProvider.setRouteSelector(selector);
    }

    public static class CastMediaRouteActionProvider extends MediaRouteActionProvider {

        public CastMediaRouteActionProvider(Context context) {
            super(context);
        }

        @Override
        public MediaRouteButton onCreateMediaRouteButton() {
            // Every button this provider creates is an NLMediaRouteButton.
            return new NLMediaRouteButton(getContext());
        }
    }
}
