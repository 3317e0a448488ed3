/*
 * Cast controller screen bound to the app's cast manager that, on each media update, copies the
 * session's CC608 closed-caption state into the local video settings and broadcasts
 * action_change_video_cc so listeners can react.
 */
package com.garlavo.etn.cast;

import android.content.Intent;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.media.control.MediaConfigurator;

public class VideoCastControllerActivity extends NLVideoCastControllerActivity
{
    @Override
    protected NLCastManager getCastManager()
    {
        return AppCastManager.CastManager.getInstance();
    }

    @Override
    protected void onCastMediaUpdated()
    {
        super.onCastMediaUpdated();
        NLCastManager castManager = getCastManager();
        // Runs only when a cast manager exists and the session carries custom data; otherwise the
        // local caption setting is left untouched.
        if (castManager != null
                && castManager.getCustomData() != null)
        {
            // Apply the closed caption state of the cast session locally
            MediaConfigurator.SharedPreferencesConfigurator
                    .getVideoConfigurator(this)
                    .setClosedCaption(
                            castManager.isEnableCC608() ? 1 : 0
                    );
            Intent intent = new Intent("action_change_video_cc");
            sendBroadcast(intent);
        }
    }
}
