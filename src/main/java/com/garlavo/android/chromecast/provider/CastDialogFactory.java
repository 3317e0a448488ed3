/*
 * Supplies media route dialogs from one shared instance: the chooser is the stock one, while each
 * controller dialog is an NLMediaRouteControllerDialogFragment given the current enabled flag and
 * a clickable callback. getInstance puts the caller's listener on that shared instance each time
 * it is called.
 */
package com.garlavo.android.chromecast.provider;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.garlavo.android.chromecast.a.CastControllerClickable;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteControllerDialogFragment;

/**
 * The cast dialog factory.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {

    private static final CastDialogFactory INSTANCE = new CastDialogFactory();
    private boolean enabled = true;
    private CastControllerClickable listener;

    // Falls back to clickable while no listener is set
    private final CastControllerClickable controllerListener = new CastControllerClickable() {
        @Override
        public boolean isCastControllerClickable() {
            // The field is read at each call, so a later getInstance with another listener also
            // changes what dialogs created earlier report.
            return listener == null ? true : listener.isCastControllerClickable();
        }
    };

    private CastDialogFactory() {
    }


    public static CastDialogFactory getInstance(final CastControllerClickable listener) {
        INSTANCE.listener = listener;
        return INSTANCE;
    }


    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        NLMediaRouteControllerDialogFragment fragment = new NLMediaRouteControllerDialogFragment();
        // The flag is copied once at creation, so setEnabled afterwards only affects dialogs
        // created later.
        fragment.setCastControllerEnabled(enabled);
        fragment.setCastControllerClickable(controllerListener);
        return fragment;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }
}
