/*
 * Media route action provider whose only change is to create an AppMediaRouteButton, bound to the
 * provider's context, in place of the default MediaRouteButton.
 */
package com.garlavo.etn.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

import com.garlavo.etn.ui.widget.AppMediaRouteButton;

public class AppMediaRouteActionProvider extends MediaRouteActionProvider {

    public AppMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        return new AppMediaRouteButton(getContext());
    }
}
