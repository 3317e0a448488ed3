/*
 * Queue list screen that reuses the library activity and points it at the app's shared cast
 * manager singleton.
 */
package com.garlavo.etn.cast;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.ui.activity.QueueListViewActivity;
import com.garlavo.etn.application.manager.AppCastManager;

public class AppQueueListViewActivity extends QueueListViewActivity
{
    @Override
    protected NLCastManager getCastManager()
    {
        return AppCastManager.CastManager.getInstance();
    }
}
