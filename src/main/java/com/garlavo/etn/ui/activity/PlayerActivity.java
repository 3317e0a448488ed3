/*
 * Plays one video full screen. The static start helper packs a DataSource built from the
 * publish-point string, plus the program and a PublishPointRequest, into intent extras. loadMedia
 * unpacks them once the video controller is configured, attaches media analytics when a request is
 * present, and opens the source. Playback completion and the tickout dialog's button both release
 * the media and finish, and onDestroyActivity releases it as well. A receiver for
 * broadcast_session_time_out is registered during creation and unregistered on destroy.
 */
package com.garlavo.etn.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AlertDialogManager;
import com.garlavo.etn.player.APPVideoController;
import com.garlavo.etn.player.ChannelPlayerView;
import com.garlavo.etn.tracking.MediaParamsFactory;
import com.garlavo.etn.ui.activity.base.TBaseActivity;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaPlayer;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.PublishPointRequest;

public class PlayerActivity extends TBaseActivity {

    private APPVideoController videoController;
    /**
     * Registered in onCreateActivity and set to null after unregistering, so onDestroyActivity
     * unregisters it at most once.
     */
    private BroadcastReceiver tickoutReceiver;
    /**
     * Stays null when extra_game is missing or is not an NLSProgram; it is passed to the analytics
     * parameters either way.
     */
    private NLSProgram program;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // Registered before the layout is set, so timeout broadcasts are received for the whole
        // life of the activity.
        registerTickoutReceiver();
        setContentView(R.layout.activity_player);
        videoController = (APPVideoController) findViewById(R.id.ct_channel_video_controller);

        // Keeps the player in fixed full-screen mode, with no rotation-driven switching and no
        // full-screen controls.
        videoController.setFullScreen(true);
        videoController.setFullScreenOnLandscape(false);
        videoController.setSupportFullScreenControls(false);
        videoController.removeSupportedGestures(2);
        videoController.setOnPreparedListener(new MediaPlayer.PreparedListener() {
            @Override
            public void onPrepared() {
                // Once the media is prepared, hides the fragment_channel_watch view inside the
                // video view.
                videoController.getVideoView().findViewById(R.id.fragment_channel_watch).setVisibility(View.GONE);
            }
        });
        videoController.setOnCompletionListener(new MediaPlayer.CompletionListener() {
            @Override
            public void onCompletion() {
                // On completion, leaves full screen and releases the media before finishing;
                // onDestroyActivity then calls releaseMedia again.
                videoController.setFullScreen(false);
                videoController.releaseMedia();
                finish();
            }
        });

        videoController.setCallback(new MediaPlayer.AbstractMediaPlayerListener() {
            @Override
            public void onMediaOpening(boolean live) {
            }
        });

        videoController.setOnErrorListener(new MediaPlayer.ErrorListener() {
            @Override
            public void onError(MediaError error) {

            }
        });
        // Runs after every listener is attached, so callbacks fired while the media opens find
        // them in place.
        loadMedia();
    }

    private void registerTickoutReceiver() {
        tickoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each timeout broadcast shows the tickout dialog; its button releases the media
                // and closes the player.
                AlertDialogManager.NLAlertDialog.showTickoutDialog(PlayerActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoController.releaseMedia();
                        PlayerActivity.this.finish();
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter("broadcast_session_time_out");
        registerReceiver(tickoutReceiver, filter);
    }

    private void loadMedia() {
        Intent intent = getIntent();
        // Nothing loads unless the DataSource extra is present; the key is the same string that
        // start writes, so the two must change together.
        if (intent.getSerializableExtra("com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST") != null) {
            if (intent.getSerializableExtra("extra_game") instanceof NLSProgram) {
                program = (NLSProgram) intent.getSerializableExtra("extra_game");
            }
            // Analytics are built with the VOD play type and attached only when the request extra
            // exists; the source opens either way.
            PublishPointRequest pptRequest = (PublishPointRequest) intent.getSerializableExtra("extra_video_ppt_request");
            if (pptRequest != null) {
                videoController.setMediaAnalytics(
                        NLTracking.getInstance().getMediaAnalytics(
                                MediaParamsFactory.createMediaParams(pptRequest,
                                        program, ChannelPlayerView.PlayType.VOD)));
            }
            videoController.openMedia((DataSource) intent.getSerializableExtra("com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST"));
        }
    }

    @Override
    public void onDestroyActivity() {
        super.onDestroyActivity();
        videoController.releaseMedia();
        if (tickoutReceiver != null) {
            unregisterReceiver(tickoutReceiver);
            tickoutReceiver = null;
        }
    }

    public static void start(Context context, String ppt, PublishPointRequest pptRequest, NLSProgram programItem) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // Wraps the publish-point string in the DataSource that loadMedia later hands to
        // openMedia.
        DataSource request = new DataSource(ppt, 1);
        intent.putExtra("com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST", request);
        intent.putExtra("extra_game", programItem);
        intent.putExtra("extra_video_ppt_request", pptRequest);
        context.startActivity(intent);
    }

}
