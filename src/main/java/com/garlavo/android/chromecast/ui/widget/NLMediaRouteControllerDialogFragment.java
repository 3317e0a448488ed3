/*
 * Extends the support library's route controller dialog. When the controller is enabled, media is
 * loaded and the dialog is an AlertDialog, onCreateDialog sets the dialog message to the media
 * title, or to the content id when there is no metadata. While clickable, it also adds a neutral
 * button that asks VideoCastManager to open its target activity. The setters take effect only if
 * called before the dialog is created, since onCreateDialog is the only reader.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.a.CastControllerClickable;
import com.garlavo.android.chromecast.b.CastLog;

/**
 * The route controller dialog. When enabled it names the media being cast and, while the
 * controller is clickable, offers to open the cast controller screen.
 */
public class NLMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    private static final String S_LOG_TAG = CastLog.buildTag(NLMediaRouteControllerDialogFragment.class);
    /**
     * Defaults to true, so the message and button appear unless turned off.
     */
    private boolean mCastControllerEnabled = true;
    /**
     * A null value counts as clickable.
     */
    private CastControllerClickable mCastControllerClickable;

    public NLMediaRouteControllerDialogFragment() {
    }

    public void setCastControllerEnabled(boolean enabled) {
        mCastControllerEnabled = enabled;
    }

    public void setCastControllerClickable(CastControllerClickable clickable) {
        mCastControllerClickable = clickable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final VideoCastManager castManager = VideoCastManager.getInstance();
        final MediaInfo mediaInfo = castManager == null || castManager.getRemoteMediaPlayer() == null ? null
                : castManager.getRemoteMediaPlayer().getMediaInfo();
        if (mCastControllerEnabled && mediaInfo != null && dialog instanceof AlertDialog) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            final MediaMetadata metadata = mediaInfo.getMetadata();
            // Metadata without a title gives a null message.
            alertDialog.setMessage(metadata == null ? mediaInfo.getContentId() : metadata.getString(MediaMetadata.KEY_TITLE));
            if (mCastControllerClickable == null || mCastControllerClickable.isCastControllerClickable()) {
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ccl_nl_open_controller),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                try {
                                    // Failures are logged, not rethrown, so a tap on the button
                                    // cannot crash the dialog.
                                    castManager.onTargetActivityInvoked(getActivity());
                                } catch (Exception e) {
                                    CastLog.logErrorWithCause(S_LOG_TAG, "open controller failed", e);
                                }
                            }
                        });
            }
        }
        return dialog;
    }
}
