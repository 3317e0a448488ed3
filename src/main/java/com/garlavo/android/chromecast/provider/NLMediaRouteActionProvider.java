/*
 * Action provider for the media route menu item that builds its button as an NLMediaRouteButton in
 * place of the default MediaRouteButton.
 */
package com.garlavo.android.chromecast.provider;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

import com.garlavo.android.chromecast.ui.widget.NLMediaRouteButton;

public class NLMediaRouteActionProvider extends MediaRouteActionProvider {

    public NLMediaRouteActionProvider(final Context context) {
    	super(context);
    }

    /**
     * Invoked by the base provider when it needs the button view; each call creates a new
     * instance.
     */
    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        final MediaRouteButton mediaRouteButton = new NLMediaRouteButton(getContext());
        return mediaRouteButton;
    }
}
