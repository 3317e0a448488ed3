/*
 * Shows a full-screen video and closes itself when playback ends. onCreate inflates a layout
 * looked up by name, takes its controller, and trims its controls. It then calls startPlayback,
 * which sets a completion listener and opens the source that parseRequest read from the launching
 * intent. onDestroy releases the media that startPlayback opened.
 */
package com.garlavo.media.control.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garlavo.media.control.MediaPlayer;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

import java.io.Serializable;

/**
 * Plays a video given either by an {@link Intent#ACTION_VIEW} intent with a video MIME type,
 * or by a serialized request extra. Finishes when playback completes.
 * <br/>
 */
public class NLVideoPlayerActivity extends Activity {

    private VideoController videoController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getPackageName();
        Resources resources = getResources();

        // The layout is resolved by name at runtime; if it is absent the id is ID_NULL, no content
        // view is set, videoController stays null and startPlayback does nothing.
        int contentViewResId = resources.getIdentifier("m_video", "layout", packageName);
        if (contentViewResId != Resources.ID_NULL) {
            // Inflated with no parent, so the layout's root view must itself be a VideoView or the
            // cast throws.
            VideoView videoView = (VideoView) LayoutInflater.from(this).inflate(contentViewResId, null);

            videoController = videoView.getVideoController();
            // Only the common controller offers these settings: full-screen controls are turned
            // off and gesture 2 is removed from its supported set.
            if (videoController instanceof CommonVideoController) {
                CommonVideoController controller = (CommonVideoController) this.videoController;
                controller.setSupportFullScreenControls(false);
                controller.removeSupportedGestures(2);
            }

            VideoController.Showable topControlBar = (VideoController.Showable) videoView.findViewById(resources.getIdentifier("m_top_bar_panel", "id", packageName));
            // The top bar is optional; when the layout has it, it is marked unsupported.
            if (topControlBar != null) {
                topControlBar.setSupported(false);
            }

            setContentView(videoView);
        }

        // Runs even when no layout was found; the null check inside startPlayback covers that
        // case.
        startPlayback();
    }

    private void startPlayback() {
        if (videoController != null) {
            // The listener is set before openMedia, so completion of this media always finishes
            // the activity.
            videoController.setOnCompletionListener(new MediaPlayer.CompletionListener() {
                @Override
                public void onCompletion() {
                    finish();
                }
            });
            DataSource request = parseRequest();
            // With no usable request nothing is opened and the activity stays on screen without
            // playing.
            if (request != null) {
                videoController.openMedia(request);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoController != null) {
            videoController.releaseMedia();
            // Clearing the field after releasing keeps a later call from releasing the same media
            // twice.
            videoController = null;
        }
    }

    /**
     * Returns null unless a source can be built: ACTION_VIEW intents need a video MIME type and a
     * data URI; any other action needs the request extra.
     */
    private DataSource parseRequest() {
        DataSource request = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            String mime = intent.getType();
            // For example "video/mp4" is accepted, while "audio/mpeg" or a missing type yields
            // null.
            if (mime != null && mime.startsWith("video/")) {
                String uriString = intent.getDataString();
                if (uriString != null) {
                    request = new DataSource(uriString);
                }
            }
        } else {
            Serializable extra;
            try {
                extra = intent.getSerializableExtra("com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST");
            } catch (RuntimeException e) {
                extra = null;
            }
            // The instanceof test also rejects a missing extra and one of another type.
            if (extra instanceof DataSource) {
                request = (DataSource) extra;
            }
        }
        return request;
    }
}
