/*
 * Subclasses supply the NLCastManager. onCreate binds the views and the click and seek handlers;
 * onResume registers a cast consumer and starts a position refresh every second; onPause undoes
 * both. Each metadata or status callback redraws the screen through onCastMediaUpdated. An idle
 * status with an idle reason and no media, a disconnect, or an application disconnect finishes the
 * activity. Commands go straight to the RemoteMediaPlayer with the manager's API client, and each
 * handler does nothing while there is no player. Positions are in milliseconds and are shown on
 * the seek bar and as h:mm:ss text.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.garlavo.android.chromecast.CastConfig;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.CastLoggingConsumer;

/**
 * The full-screen controller of the media being cast: title, device, position, play/pause, seek,
 * forward step and closed captions. It follows the receiver's status and closes when the session
 * ends.
 */
public abstract class NLVideoCastControllerActivity extends Activity {
    /**
     * Milliseconds between position refreshes.
     */
    private static final long S_PROGRESS_INTERVAL = 1000L;

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mDeviceView;
    private TextView mPositionView;
    private SeekBar mSeekBar;
    private Button mPlayPauseButton;
    private Button mCaptionButton;
    private final Handler mHandler = new Handler();
    /**
     * Set only when onResume got as far as registering with the cast manager, so onPause removes
     * the consumer and pauses the manager only in that case; onResume finishes early when the
     * manager is not connected.
     */
    private boolean mCastResumed;

    /**
     * Reschedules itself after each run, so it loops until removeCallbacks is called in onPause or
     * when a seek bar drag starts.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            mHandler.postDelayed(this, S_PROGRESS_INTERVAL);
        }
    };

    private final CastLoggingConsumer mCastConsumer = new CastLoggingConsumer() {
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            super.onRemoteMediaPlayerMetadataUpdated();
            onCastMediaUpdated();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            final RemoteMediaPlayer player = getCastManager().getRemoteMediaPlayer();
            final MediaStatus status = player == null ? null : player.getMediaStatus();
            // The activity finishes only when the player is idle for a stated reason and no media
            // remains loaded; idle without a reason, or idle with media still loaded, just
            // redraws.
            if (status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                    && status.getIdleReason() != MediaStatus.IDLE_REASON_NONE && status.getMediaInfo() == null) {
                finish();
            } else {
                onCastMediaUpdated();
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            finish();
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            super.onApplicationDisconnected(errorCode);
            finish();
        }
    };

    protected abstract NLCastManager getCastManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccl_nl_cast_controller_activity);
        // The forward click listener below captures this value, so it keeps the configuration read
        // at creation.
        final CastConfig configuration = getCastManager().getCastConfiguration();
        if (configuration != null && configuration.isCastControllerImmersive()) {
            // Hides the navigation and status bars, with sticky immersive mode, when the cast
            // configuration asks for an immersive controller.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        mTitleView = (TextView) findViewById(R.id.ccl_nl_controller_title);
        mSubtitleView = (TextView) findViewById(R.id.ccl_nl_controller_subtitle);
        mDeviceView = (TextView) findViewById(R.id.ccl_nl_controller_device);
        mPositionView = (TextView) findViewById(R.id.ccl_nl_controller_position);
        mSeekBar = (SeekBar) findViewById(R.id.ccl_nl_controller_seekbar);
        mPlayPauseButton = (Button) findViewById(R.id.ccl_nl_controller_play_pause);
        mCaptionButton = (Button) findViewById(R.id.ccl_nl_controller_cc);

        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RemoteMediaPlayer player = getCastManager().getRemoteMediaPlayer();
                if (player != null) {
                    // Playing sends pause; every other state, such as paused, buffering or idle,
                    // sends play.
                    if (getCastManager().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
                        player.pause(getCastManager().getApiClient());
                    } else {
                        player.play(getCastManager().getApiClient());
                    }
                }
            }
        });
        findViewById(R.id.ccl_nl_controller_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RemoteMediaPlayer player = getCastManager().getRemoteMediaPlayer();
                if (player != null) {
                    // The step is multiplied by 1000 to get milliseconds. Example: a step of 30 at
                    // 95,000 ms seeks to 125,000 ms; without a configuration the step is 0, so it
                    // seeks to the current position.
                    final int step = configuration == null ? 0 : configuration.getForwardStep();
                    player.seek(getCastManager().getApiClient(), player.getApproximateStreamPosition() + step * 1000L);
                }
            }
        });
        mCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null caption state counts as off, so the first tap turns captions on.
                final Boolean enabled = getCastManager().isEnableCC608();
                getCastManager().setEnableCC608(enabled == null || !enabled);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic refresh while the user drags, so setProgress does not move
                // the thumb under the finger.
                mHandler.removeCallbacks(mProgressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final RemoteMediaPlayer player = getCastManager().getRemoteMediaPlayer();
                if (player != null) {
                    // Progress is in milliseconds because updatePosition sets the seek bar's
                    // maximum to the stream duration.
                    player.seek(getCastManager().getApiClient(), seekBar.getProgress());
                }
                // Restarts the loop stopped at touch start, one interval later, even when no
                // player existed to seek.
                mHandler.postDelayed(mProgressUpdater, S_PROGRESS_INTERVAL);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final NLCastManager castManager = getCastManager();
        // A disconnected session is never shown; mCastResumed stays false, so onPause skips the
        // manager calls.
        if (!castManager.isConnected()) {
            finish();
            return;
        }
        castManager.addVideoCastConsumer(mCastConsumer);
        castManager.onResume(this);
        mCastResumed = true;
        // Draws the current state at once instead of waiting for the next callback.
        onCastMediaUpdated();
        mHandler.post(mProgressUpdater);
    }

    @Override
    protected void onPause() {
        // Stops the loop first, so no refresh runs while the activity is paused.
        mHandler.removeCallbacks(mProgressUpdater);
        if (mCastResumed) {
            mCastResumed = false;
            getCastManager().removeVideoCastConsumer(mCastConsumer);
            getCastManager().onPause();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The cast manager handles volume keys first; only events it does not handle reach normal
        // dispatch.
        return getCastManager().onDispatchVolumeKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Shows the remote media and its state; called on every metadata or status update.
     */
    protected void onCastMediaUpdated() {
        final NLCastManager castManager = getCastManager();
        final RemoteMediaPlayer player = castManager.getRemoteMediaPlayer();
        final MediaInfo mediaInfo = player == null ? null : player.getMediaInfo();
        final MediaMetadata metadata = mediaInfo == null ? null : mediaInfo.getMetadata();
        // A missing title or subtitle clears the text view.
        mTitleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE));
        mSubtitleView.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_SUBTITLE));
        mDeviceView.setText(getString(R.string.ccl_nl_casting_to, castManager.getDeviceName()));
        mPlayPauseButton.setText(castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING
                ? R.string.ccl_nl_pause : R.string.ccl_nl_play);
        final Boolean captions = castManager.isEnableCC608();
        mCaptionButton.setText(captions != null && captions ? R.string.ccl_nl_cc_on : R.string.ccl_nl_cc_off);
        // Live streams have no seekable range, so the seek bar is disabled for them.
        final boolean live = mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
        mSeekBar.setEnabled(!live);
        updatePosition();
    }

    private void updatePosition() {
        final RemoteMediaPlayer player = getCastManager().getRemoteMediaPlayer();
        final long position = player == null ? 0L : player.getApproximateStreamPosition();
        final long duration = player == null ? 0L : player.getStreamDuration();
        // A negative duration is clamped to 0.
        mSeekBar.setMax((int) Math.max(0L, duration));
        mSeekBar.setProgress((int) position);
        // Example: position 3,723,000 ms with duration 5,400,000 ms shows "1:02:03 / 1:30:00";
        // with no positive duration only the position is shown.
        mPositionView.setText(formatTime(position) + (duration > 0 ? " / " + formatTime(duration) : ""));
    }

    private static String formatTime(long millis) {
        final long seconds = millis / 1000;
        // Hours do not wrap, so 90,000,000 ms prints 25:00:00; Locale.US keeps the digits ASCII.
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
