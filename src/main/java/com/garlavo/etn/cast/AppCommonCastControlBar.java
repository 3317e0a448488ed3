/*
 * Cast control bar that keeps the library bar's behaviour and changes only how its media route
 * action provider is created, so that provider always gets an AppCompat-themed context.
 */
package com.garlavo.etn.cast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;
import com.garlavo.etn.R;

public class AppCommonCastControlBar extends NLCommonCastControlBar
{
    public AppCommonCastControlBar(Context context)
    {
        super(context);
    }

    public AppCommonCastControlBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected CastMediaRouteActionProvider createMediaRouteActionProvider(Context context, int res)
    {
        // Wrapping the context in Base_Theme_AppCompat gives the provider an AppCompat theme
        // whatever the theme of the context passed in.
        return super.createMediaRouteActionProvider(new ContextThemeWrapper(context,
                R.style.Base_Theme_AppCompat), res);
    }
}
