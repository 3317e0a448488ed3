/*
 * Cast route button that opens the route chooser only for users with access; any one of three
 * access flags from the access manager is enough. Without access it shows a localized long toast
 * and returns false, so the base click handling never runs.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.garlavo.android.chromecast.ui.widget.NLMediaRouteButton;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.AccessManager;

public class AppMediaRouteButton extends NLMediaRouteButton {

    public AppMediaRouteButton(Context context) {
        super(context);
    }

    public AppMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // check access
        final boolean hasAccess = AccessManager.NLAccess.isVip() ||
                AccessManager.NLAccess.hasLocalAccess() ||
                AccessManager.NLAccess.hasSubScription();
        if (hasAccess) {
            return super.performClick();
        } else {
            final String msg = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ChromeCastNoRight");
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
