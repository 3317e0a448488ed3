/*
 * Drives the channel-detail video player by turning a channel, EPG program or NLS program into a
 * playback URL and sending it either to the embedded player or to a connected cast session. The
 * host builds it around a video view, calls attachFragment to create the PlaybackLoader, and then
 * starts playback through playChannel, playNlsProgram or playAtPosition. The loader's success
 * callback either opens the URL locally through openRequest or passes a cast provider to the cast
 * panel; its failure callback calls releaseMedia. Shared flags such as playType, mediaOpened,
 * backgroundAudioEnabled and resumeOnCast are set when media opens, and the player's completion
 * and error callbacks, releaseMedia and the broadcast receivers reset them and show the cover
 * again. The constructor registers the receivers; unregisterReceivers removes only the session and
 * logout ones, and destroy removes all four.
 */
package com.garlavo.etn.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlavo.android.chromecast.CastMediaControl;
import com.garlavo.android.chromecast.a.QueueChangeListener;
import com.garlavo.android.chromecast.provider.MediaInfoProvider;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.util.UserAgentHelper;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.bean.channels.Channel;
import com.garlavo.etn.bean.epg.Program;
import com.garlavo.etn.tracking.MediaParamsFactory;
import com.garlavo.etn.ui.widget.AppCastPlayPanel;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaPlayer;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.bean.NLSProgram;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Player view helper for the channel detail page. Bridges the core player with casting,
 * cover/watch button, blackout messaging and optional background-audio state.
 */
public class ChannelPlayerView implements View.OnClickListener {

    /**
     * Bridge interface for the results of playback requests.
     */
    public interface VideoPlayCallback {

        /**
         * Called when the current playable request is ready.
         *
         * @param currentRequest The resolved publish point request.
         * @param mediaRequest The GarlaVo media request object.
         */
        void onRequestReady(PublishPointRequest currentRequest, DataSource mediaRequest);

        /**
         * Called when the playback request failed and the player was released.
         */
        void onPlayRequested();

    }

    /**
     * Bridge interface for watch button taps.
     */
    public interface CoverClickListener {

        /**
         * Called when the watch button is clicked.
         */
        void onCoverClick();

    }


    /**
     * Type of playback currently managed by this helper.
     */
    public enum PlayType {IDEL/*Idel TYPE*/, DVR/*DVR TYPE*/, LIVE/*Live TYPE*/, VOD/*VOD TYPE*/}

    /**
     * Used for casting, drawables, Glide loads and receiver registration; setFullScreenAllowed and
     * startCastPlayback do nothing when it is null.
     */
    private Context context;

    /**
     * Set only by playNlsProgram; it is passed to the controller, to cast provider building and to
     * analytics, and it decides the watch icon's access check.
     */
    private NLSProgram nlsProgram;
    private Channel channel;
    private Program program;
    private View loadingView;
    private VideoPlayCallback playCallback;
    private CoverClickListener coverClickListener;

    /**
     * Stays null until attachFragment runs, and until then playNlsProgram and loadProgramStream
     * load nothing.
     */
    private PlaybackLoader playbackLoader;
    private PublishPointRequest currentRequest;
    /**
     * Null until the first play call, so isLive returns false before then; releaseMedia and the
     * completion and error callbacks set it back to IDEL.
     */
    private PlayType playType;

    /**
     * Read by updateLiveButton each time a request opens, to decide whether the back-to-live
     * button is shown.
     */
    private boolean liveButtonVisible;
    private String mediaUrl;
    /**
     * Start position stored by the play methods; openRequest seeks to it once and then clears it,
     * so a later reopen starts from the beginning.
     */
    private Long seekPosition;

    private ImageView coverImage;
    private ImageView watchButton;
    private TextView liveButton;
    private RelativeLayout blackoutLayout;
    private TextView blackoutText;
    private Button trialButton;

    private View castView;
    private ImageView castPoster;
    private TextView castTitle;

    private BroadcastReceiver sessionTimeoutReceiver;
    private BroadcastReceiver logoutReceiver;
    private BroadcastReceiver ccReceiver;
    private BroadcastReceiver bitrateReceiver;

    /**
     * Time of the last accepted watch-button tap, in milliseconds; it starts at 0, so the first
     * tap always passes the one-second guard.
     */
    private long lastClickTime;
    /**
     * Set by the session-timeout receiver just before onSessionTimeout runs, and reset to 0 at the
     * start of that method.
     */
    private int stopReason = 0;
    /**
     * Copied from the EPG program each time media is opened locally or on a cast device, or null
     * when there is no program.
     */
    private String programSu;

    /**
     * Final and assigned first in the constructor, because bindViews, initPlayer and refreshTexts
     * all reach it.
     */
    private final APPVideoController videoController;

    /**
     * True from the moment openRequest or startCastPlayback opens media until releaseMedia or a
     * completion or error callback clears it; resumePlayback and onSessionTimeout depend on it.
     */
    private boolean mediaOpened;
    /**
     * Only set from configuration for live playback in applyBackgroundAudio; releaseMedia and the
     * player callbacks reset it to false.
     */
    private boolean backgroundAudioEnabled;
    private boolean resumeOnCast;
    /**
     * These three flags record progress milestones from onPositionUpdate2 and are never reset in
     * the code shown.
     */
    private boolean quarterReported;
    private boolean halfReported;
    private boolean threeQuartersReported;
    private AppCastPlayPanel castPanel;
    /**
     * Set to true by the ad prepared and start callbacks and to false by the stop callback.
     */
    private boolean adPlaying;
    private Handler handler = new Handler();

    /**
     * Creates the controller and prepares the embedded player and receivers.
     *
     * @param mVideoView Root view that owns the player components.
     * @param _context Android context used by casting, text and broadcast APIs.
     */
    public ChannelPlayerView(CommonVideoView mVideoView, Context _context) {
        context = _context;
        // The controller is looked up inside the passed video view, so that view's layout must
        // contain it with this id and type, or the cast throws.
        videoController = (APPVideoController) mVideoView.findViewById(R.id.ct_channel_video_controller);
        // At construction no channel or program is set yet, so loadCover inside bindViews loads no
        // image and only the cover visibility is set.
        bindViews(mVideoView);
        initPlayer();
        // Receivers are registered here for the object's whole life; the host must call destroy to
        // unregister them, or the context keeps references to this object.
        registerReceivers();
        refreshTexts();
    }

    /**
     * Attaches the hosting fragment so playback URLs can be resolved asynchronously.
     *
     * @param fragment Owning fragment used to build the playback loader.
     */
    public void attachFragment(Fragment fragment) {
        // A new loader and callback replace any earlier ones on each call, so only the latest
        // fragment receives results.
        playbackLoader = new PlaybackLoader(fragment);
        playbackLoader.setCallback(new PlaybackLoader.PlaybackCallback() {
            @Override
            public void onSuccess(final PublishPointRequest publishPointRequest, String resultPPT) {
                // The URL is opened locally first, then the callback gets its own DataSource for
                // the same URL. While a cast session is connected, the program goes to the cast
                // panel instead, as playChannel sends a channel.
                hideCover();
                // The resolved URL is stored even when it goes to the cast device instead of the
                // local player.
                mediaUrl = resultPPT;
                // When a cast session is connected, local playback is released and the cast panel
                // receives a provider built from the NLS program and request; its play listener
                // builds a fresh provider and starts cast playback at the stored seek position.
                if (AppCastManager.CastManager.getInstance().isConnected()) {
                    setupCast();
                    videoController.releaseMedia();
                    castPanel.play(AppCastManager.getDefault().buildCastProvider(context, nlsProgram, publishPointRequest, videoController.getClosedCaption()),
                            new AppCastPlayPanel.PlayListener() {
                        @Override
                        public void onPlay() {
                            startCastPlayback(AppCastManager.getDefault().buildCastProvider(context, nlsProgram, publishPointRequest, videoController.getClosedCaption()),
                                    seekPosition, true);
                        }
                    });
                } else {
                    prepareCastView(null, false);
                    openRequest(publishPointRequest, new DataSource(resultPPT));
                }
                // The host callback always gets its own new DataSource for the same URL, whichever
                // path was taken above.
                if (null != playCallback) {
                    playCallback.onRequestReady(publishPointRequest, new DataSource(resultPPT));
                }
            }

            @Override
            public void onFailure() {
                // A failed URL resolution goes through the full release, which also disconnects a
                // connected cast session, before the host is told.
                releaseMedia();
                if (null != playCallback) {
                    playCallback.onPlayRequested();
                }
            }
        });
    }

    /**
     * Registers a listener for watch button taps.
     *
     * @param onCoverClickListener Listener notified when the watch button is tapped.
     */
    public void setOnCoverClickListener(CoverClickListener onCoverClickListener) {
        coverClickListener = onCoverClickListener;
    }

    /**
     * Registers a callback notified when a playback request succeeds or fails.
     *
     * @param onVideoPlayCallBack Callback used by the hosting fragment.
     */
    public void setPlayCallback(VideoPlayCallback onVideoPlayCallBack) {
        playCallback = onVideoPlayCallBack;
    }

    /**
     * Runs once from the constructor, after bindViews; it sets request headers and player
     * callbacks, and localizes the back-to-live button's text.
     */
    private void initPlayer() {
        //set ua headers
        if (null != context) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", UserAgentHelper.getUserAgent(context));
            videoController.setRequestHeaders(headers);
        }

        // The loading view is hidden once the media is prepared; nothing shown here assigns
        // loadingView, so this step is skipped while it stays null.
        videoController.setOnPreparedListener(new MediaPlayer.PreparedListener() {
            @Override
            public void onPrepared() {
                if(loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        // Ad lifecycle events only toggle the adPlaying flag; prepare and start both set it so
        // that it is already true before the ad is shown.
        videoController.setmAdCallback(new APPVideoController.AdCallback() {
            @Override
            public void onAdPrepared() {
                adPlaying = true;
            }

            @Override
            public void onAdStart() {
                adPlaying = true;
                Log.i("yuan", "ad start");
            }

            @Override
            public void onAdStop() {
                adPlaying = false;
            }
        });

        // Completion and error both return the helper to an idle state and show the cover;
        // completion also drops currentRequest, while error keeps it.
        videoController.setPlayerCallback(new APPVideoController.PlayerCallback() {
            @Override
            public void onCompletion2() {
                // On completion the cover and watch button return so the user can start again; the
                // cast view is not touched here.
                showCover();
                playType = PlayType.IDEL;
                mediaOpened = false;
                backgroundAudioEnabled = false;
                resumeOnCast = false;
                currentRequest = null;
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onError2() {
                playType = PlayType.IDEL;
                mediaOpened = false;
                backgroundAudioEnabled = false;
                resumeOnCast = false;
                // On error the cast view is hidden only when no cast session is connected, so a
                // connected cast screen stays visible.
                if(!AppCastManager.CastManager.getInstance().isConnected()) {
                    prepareCastView(null, false);
                }
                showCover();
            }

            @Override
            public void onRewind() {
            }

            @Override
            public void onForward() {
            }

            @Override
            public void onClosedCaptionSwitch(int isOn) {
            }

            @Override
            public void onPreparing2() {
            }

            // Live streams skip milestone tracking; for DVR and VOD the position is measured from
            // the start of the seek range.
            @Override
            public void onPositionUpdate2(long currentPosition) {
                if(playType != PlayType.LIVE) {
                    // Example: with a seek range beginning at 10000, a current position of 40000
                    // and a duration of 60000, curPos is 30000 and progress is 100 * 30000 / 60000
                    // = 50.
                    long curPos = currentPosition - videoController.getSeekRange().beginTime;
                    int duration = videoController.getDuration();
                    long progressNum = 0;
                    if(duration > 0) {
                        // The multiply happens in long arithmetic before the divide, so progress
                        // is truncated to whole percent; a duration of 0 or less leaves it at 0.
                        progressNum = 100 * curPos / duration;
                    }
                    // These branches are exclusive, so at most one milestone is set per update: at
                    // 60% with none set, the quarter flag is set on this update and the half flag
                    // on the next one.
                    if( progressNum >= 25 && !quarterReported) {
                        quarterReported = true;
                    } else if (progressNum >= 50 && !halfReported) {
                        halfReported = true;
                    } else if (progressNum >= 75 && !threeQuartersReported) {
                        threeQuartersReported = true;
                    }
                }

            }
        });

        // The button sits inside the controller's layout; its click handler is attached later, in
        // updateLiveButton, each time a request opens.
        liveButton = (TextView)videoController.findViewById(R.id.comp_to_live_button);
        if(liveButton != null) {
            liveButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ToLive"));
        }
    }

    public void setOnFullScreenChangedListener(MediaPlayer.FullScreenChangedListener listener) {
        if(videoController != null) {
            videoController.setOnFullScreenChangedListener(listener);
        }
    }

    /*
     * Replays the current channel or program from the given position
     */
    public void playAtPosition(Long seekToPosition) {
        // With no channel the NLS program path is used. Its parameter is a primitive long, so a
        // null seekToPosition (live media) plays from the start.
        if(null == channel) {
            playNlsProgram(nlsProgram, null == seekToPosition ? 0 : seekToPosition);
        } else {
            playChannel(program, channel, seekToPosition);
        }
    }
    /*
     * Play channel link
     */
    public void playChannel(Program curProgram, Channel mCurChannel, Long seekToPosition) {
        // The NLS program is passed to the controller together with the channel, so an NLS program
        // set earlier stays attached to channel playback.
        program = curProgram;
        videoController.setNLSProgram(nlsProgram);
        channel = mCurChannel;
        videoController.setChannel(channel);
        seekPosition = seekToPosition;
        if(null != channel) {
            String title;
            // A program that is not live at the EPG-delay-adjusted current time is played as DVR
            // with an empty title; a null program or a live one is played as LIVE under the
            // channel description.
            if(null != curProgram && !curProgram.isLive(ShareDataManager.getDefault().getEpgDelayDate(new Date()))) {
                playType = PlayType.DVR;
                title = "";
            } else {
                title = mCurChannel.getDescription();
                playType = PlayType.LIVE;
            }
            videoController.setChannalName(title);
            setupCast();
            // With a cast session, local media is released and the cover hidden, and the cast
            // panel gets a provider; its play listener builds a new provider and starts cast
            // playback at the requested position.
            if(AppCastManager.CastManager.getInstance().isConnected()) {
                videoController.releaseMedia();
                NLCastProvider castprovider = AppCastManager.getDefault()
                        .builderCastProvider(context, curProgram, mCurChannel, videoController.getClosedCaption());
                hideCover();
                castPanel.play(castprovider, new AppCastPlayPanel.PlayListener() {
                    @Override
                    public void onPlay() {
                        startCastPlayback(AppCastManager.getDefault().builderCastProvider(context, curProgram, mCurChannel, videoController.getClosedCaption()),
                                seekToPosition, true);
                    }
                });
            } else {
                // Local playback clears the casting content id, sets the gesture value 12 (the
                // same one enableGestures uses) and pauses the current media before the new URL is
                // requested.
                AppCastManager.getDefault().setCastingContentId(null);
                videoController.setSupportedGestures(12);
                videoController.pauseMedia();
                loadProgramStream(curProgram);
            }
        }
    }

    /*
     * Load an NLS program as live, DVR or VOD
     */
    public void playNlsProgram(NLSProgram program, long seekToPosition) {
        nlsProgram = program;
        seekPosition = seekToPosition;
        videoController.setNLSProgram(nlsProgram);
        // Nothing loads without a program or before attachFragment; all three branches load by
        // program id and differ only in the playType they record for analytics and background
        // audio.
        if(null != program && null != playbackLoader) {
            if(program.isLive()) {
                playType = PlayType.LIVE;
                playbackLoader.loadProgram(program.getId());
            } else if (program.isDVR()) {
                playType = PlayType.DVR;
                playbackLoader.loadProgram(program.getId());
            } else {
                playType = PlayType.VOD;
                playbackLoader.loadProgram(program.getId());
            }
        }
    }

    /**
     * The program decides between DVR and live the same way playChannel does; a null program, as
     * switchToLive passes, always loads the channel's live stream.
     */
    private void loadProgramStream(Program program) {
        setBlackoutVisible(false);
        if(null != playbackLoader && null != channel) {
            prepareCastView(null, false);
            String channelStr = "";
            // A past program is loaded through the channel and program pair with an empty title;
            // otherwise the channel's live stream is loaded under its description.
            if(null != program && !program.isLive(ShareDataManager.getDefault().getEpgDelayDate(new Date()))) {
                //load playing program
                channelStr = "";
                videoController.setChannalName(channelStr);
                playbackLoader.loadChannelProgram(channel.getId(), program);
            } else {
                channelStr = channel.getDescription();
                videoController.setChannalName(channelStr);
                playbackLoader.loadChannel(channel.getId());
            }
        }
    }

    /**
     * Showing the blackout first releases media, which also shows the cover and disconnects a
     * connected cast session, and then displays the localized blackout message.
     */
    private void setBlackoutVisible(boolean isShow) {

        if(isShow) {
            releaseMedia();
            if(null != blackoutLayout) {
                blackoutText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("BlackoutLiveMsg"));
                blackoutLayout.setVisibility(View.VISIBLE);
            }
        } else{
            if (null != blackoutLayout) {
                blackoutLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up the watch button, cover and cast views in the root view; each lookup may return
     * null, and the rest of the helper checks those fields before use.
     */
    private void bindViews(View rootView) {
        if(null != rootView) {
            watchButton = (ImageView) rootView.findViewById(R.id.fragment_channel_watch);
            if(watchButton != null) {
                updateWatchButton();
                watchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long timeStamp = System.currentTimeMillis();
                        // Taps closer than one second to the last accepted tap are ignored: with
                        // lastClickTime 5000, a tap at 5600 is dropped and one at 6100 passes,
                        // since the dropped tap does not move the timestamp.
                        if (Math.abs(timeStamp - lastClickTime) >= 1000) { // Control double tap
                            lastClickTime = timeStamp;
                            if (null != coverClickListener) {
                                coverClickListener.onCoverClick();
                            }
                        }
                    }
                });
            }

            coverImage = (ImageView)rootView.findViewById(R.id.fragment_channel_video_cover);
            castView = rootView.findViewById(R.id.fragment_channel_cast_view);
            castPoster = (ImageView) rootView.findViewById(R.id.fragment_channel_cast_poster);
            castTitle = (TextView) rootView.findViewById(R.id.fragment_channel_cast_title);
            castPanel = (AppCastPlayPanel) rootView.findViewById(R.id.fragment_channel_cast_panel);
            // Cover visibility is set here once at bind time; later play and release calls switch
            // it through hideCover and showCover.
            loadCover();
            showCover();
        }
    }

    /*
     * update WatchButon for no access
     */
    public void updateWatchButton() {
        // With no NLS program an empty purchase type id is checked; the icon follows the NLS
        // program, not the channel.
        String purchaseTypeId = "";
        if(nlsProgram != null) {
            purchaseTypeId = nlsProgram.getPurchaseTypeId();
        }
        updateWatchIcon(purchaseTypeId);
    }

    public void updateWatchIcon(String channalStr) {
        if (null != watchButton && null != context) {
            // The lock icon is shown when the access manager reports no access for the given id,
            // and the normal start icon otherwise.
            if (AccessManager.NLAccess.isNoAccess(channalStr)) {
                watchButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.live_ic_lock));
            } else {
                watchButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.comp_video_btn_start_state));
            }
        }
    }

    /*
     * Cast
     */
    private void setupCast() {

        // The controller and the cast panel share the same cast manager singleton; the controller
        // also gets its connection and restart listener so it can drive the remote player.
        videoController.setCastManager(AppCastManager.CastManager.getInstance());
        castPanel.setCastManager(AppCastManager.CastManager.getInstance());
        CastMediaControl mediaCastControl = AppCastManager.CastManager.getInstance().getConnection();
        // A new queue listener is added on each call; when the cast queue reports a current item
        // it starts that item from position 0 without opening the target activity, then refreshes
        // the cast title and poster.
        mediaCastControl.addListener(new QueueChangeListener() {
            @Override
            public void onItemsChanged(NLCastProvider currentProvider, NLCastProvider otherProvider) {
                if(null != currentProvider) {
                    startCastPlayback(currentProvider, 0L, false);
                    updateCastUi(currentProvider);
                }
            }
        });
        // Giving the controller the cast connection makes its later openMedia calls go to the cast
        // device; disconnectCast sets it back to null.
        videoController.setMediaConnection(mediaCastControl);
        videoController.setOnRequestRestartListener(restartListener);
    }

    /**
     * Opens the provider's content on the cast device through the controller, shows the cast view,
     * and optionally brings up the cast target activity; nothing happens when the context is null.
     */
    private void startCastPlayback(NLCastProvider currentProvider
            , Long seekToPosition, boolean activityExpand) {
        // Gestures are set to 0, the same value disableGestures uses, while media plays on the
        // cast device.
        videoController.setSupportedGestures(0);
        CommonVideoController.TextsEditor textsEditor = videoController.editTexts();
        if(null != context) {
            MediaRouter.RouteInfo info =
                    MediaRouter.getInstance(context).getSelectedRoute();
            if ((null != info) && (null != textsEditor)) {
                // The connection text is the localized connect title followed by the selected
                // route's name, and it is only set when both a route and a texts editor exist.
                textsEditor.setConnectionText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ChromeCastConnectTitle") + info.getName()).commit();
            }

            // The provider is attached to the request under MediaInfoProvider.TAG so the media
            // control can read the cast metadata from it.
            final DataSource request = new DataSource(currentProvider.getContentId());
            if (null != currentProvider) {
                request.setParameter(MediaInfoProvider.TAG, currentProvider);
            }
            prepareCastView(currentProvider, true);
            if(isLive()) {
            }
            videoController.setNLSProgram(nlsProgram);
            // mediaOpened becomes true for cast playback as well, so releaseMedia and
            // onSessionTimeout treat cast and local media the same way.
            videoController.openMedia(request);
            mediaOpened = true;
            programSu = (null == program) ? null : program.getSu();

            // Only positive positions seek, so 0 from the queue listener and null from live
            // requests both start at the default point.
            if(seekToPosition != null && seekToPosition > 0) {
                videoController.seekTo(seekToPosition);
            }
            if(activityExpand) {
                AppCastManager.getDefault().showTargetActivity(context);
            }
        }
    }

    /**
     * The cover is always hidden, even when the cast view itself is hidden; a null provider leaves
     * the cast title and poster unchanged.
     */
    private void prepareCastView(NLCastProvider currentProvider, boolean castEnabled) {
        hideCover();

        updateCastUi(currentProvider);

        if (castView != null) {
            castView.setVisibility(castEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing for a null provider; otherwise it shows the provider's name and loads its image
     * into the cast poster with a placeholder, center-cropped.
     */
    protected void updateCastUi(NLCastProvider currentProvider) {
        if(null != currentProvider) {
            castTitle.setText(currentProvider.getName());
            Glide.with(context)
                    .load(currentProvider.getCustomImage())
                    .placeholder(R.drawable.default_img_h_phone)
                    .centerCrop()
                    .into(castPoster);
            // After the cast UI is refreshed the casting content id is cleared, as the non-cast
            // path of playChannel also does.
            AppCastManager.getDefault().setCastingContentId(null);
        }
    }

    /**
     * Refreshes trial, player and blackout labels from the localized configuration.
     */
    public void refreshTexts() {
        refreshTrialText();
        if (null != videoController) {
            videoController.loadPlayerText();
        }
        if (null != blackoutText) {
            blackoutText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("BlackoutLiveMsg"));
        }
    }

    private void refreshTrialText() {
        if (trialButton != null) {
            trialButton.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("FreeTrialSubscribeKey"));
        }
    }

    private void onPlaybackStopped() {
        onPlaybackStoppedHook();
    }

    private void onPlaybackStoppedHook() {
    }

    /*
     * open request
     */
    public void openRequest(PublishPointRequest currentPPTRequest, DataSource request) {
        // Analytics are attached only when the QoS feature is enabled, built from the request, NLS
        // program and current playType, so playType must be set before this call.
        if (ConfigurationManager.ConfigurationAccess.isFeatureEnabled("nl.service.qos")) {
            videoController.setMediaAnalytics(NLTracking.getInstance().getMediaAnalytics(MediaParamsFactory.createMediaParams(currentPPTRequest, nlsProgram, playType)));
        }
        if(null != videoController && null != request) {
            // Full screen is allowed while a request is open and denied again by releaseMedia;
            // setFullScreenAllowed ignores both on devices that are not phones.
            setFullScreenAllowed(true);
            updateLiveButton();
            hideCover();
            mediaOpened = true;
            programSu = (null == program) ? null : program.getSu();
            // Background audio is decided before the media opens, from the playType the play
            // methods recorded.
            applyBackgroundAudio(playType);
            videoController.setNLSProgram(nlsProgram);
            videoController.openMedia(request);
            if(program != null) {
                videoController.setCaption(program.getE());
            }
            // The stored position is used once and then cleared, so a later openRequest without a
            // new play call starts from the beginning.
            if(seekPosition != null && seekPosition > 0) {
                videoController.seekTo(seekPosition);
                seekPosition = null;
            }
        }
    }

    /**
     * Stops the active player and clears casting state when required.
     */
    public void releaseMedia() {
        // Safe to call repeatedly: it always resets the shared flags and shows the cover, and
        // disconnects cast only when a session is connected.
        if(null != videoController) {
            // Background play is switched off before the media is released, undoing what
            // applyBackgroundAudio may have enabled for live playback.
            videoController.getVideoView().setSupportPlayInBackground(false);
            videoController.releaseMedia();
            playType = PlayType.IDEL;
            mediaOpened = false;
            backgroundAudioEnabled = false;
            resumeOnCast = false;
            currentRequest = null;
            showCover();
            setFullScreenAllowed(false);
            onPlaybackStopped();
            // When connected, disconnectCast also removes the restart listener and media
            // connection from the controller and releases media once more.
            if(AppCastManager.CastManager.getInstance().isConnected()) {
                disconnectCast();
            }
        }
    }

    /**
     * Enables full-screen behavior only on supported phone layouts.
     *
     * @param allowed True when the player may enter landscape full-screen mode.
     */
    public void setFullScreenAllowed(boolean allowed) {
        // Context and phone checks come first, so tablets keep whatever full-screen setting they
        // already have.
        if (context == null || !DeviceManager.NLDevices.isPhone()) {
            return;
        }
        if (videoController != null) {
            videoController.setFullScreenOnLandscape(allowed);
        }
    }

    /**
     * Detaches cast handling from the controller by clearing its restart listener and media
     * connection before releasing media.
     */
    private void disconnectCast() {
        if(null != videoController) {
            videoController.setOnRequestRestartListener(null);
            AppCastManager.CastManager.getInstance().getConnection().addListener((QueueChangeListener) null);
            videoController.setMediaConnection(null);
            videoController.releaseMedia();
        }
    }

    /**
     * Only live playback reads the backgroundAudio configuration key; other play types keep the
     * current flag value and player setting.
     */
    public void applyBackgroundAudio(PlayType configurationPlayType) {
        if (configurationPlayType == PlayType.LIVE) {
            // Boolean.parseBoolean returns true only for the text true in any letter case, so a
            // missing or other value turns background audio off, and an exception from resolving
            // the key keeps the earlier value.
            try {
                backgroundAudioEnabled = Boolean.parseBoolean(ConfigurationManager.ConfigurationAccess.resolveKey("backgroundAudio"));
            } catch (Exception mainCategoryNotActiveException) {
                // keep the previous value when the key cannot be resolved
            }
            if (backgroundAudioEnabled) {
                videoController.getVideoView().setSupportPlayInBackground(true);
            }
        }
    }


    /**
     * Sets visibility from liveButtonVisible and attaches a new click listener on every call;
     * tapping the button calls switchToLive.
     */
    private void updateLiveButton() {
        if (liveButton != null) {
            if (liveButtonVisible) {
                liveButton.setVisibility(View.VISIBLE);
            } else {
                liveButton.setVisibility(View.GONE);
            }
            liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToLive();
                }
            });
        }
    }

    /**
     * Switches the controller back to the live stream window and reloads live playback.
     */
    protected void switchToLive() {
        // The flag is cleared first so the next openRequest hides the back-to-live button.
        liveButtonVisible = false;

        // A null program makes loadProgramStream load the channel's live stream; without a channel
        // or loader nothing happens.
        loadProgramStream(null);

    }

    /**
     * @return True when a media player instance is currently open.
     */
    public boolean isMediaOpened() {
        return mediaOpened;
    }

    /**
     * @return True when the active playback type is live.
     */
    public boolean isLive() {
        return playType == PlayType.LIVE;
    }

    /**
     * Loads the cover artwork for the current channel.
     */
    public void loadCover() {
        if (null != channel && null != coverImage) {
            String url = channel.getChannelPlayerImageUrl();
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.default_img_h_phone)
                    .into(coverImage);
        } else if (null != nlsProgram && null != coverImage){
        }
    }

    /**
     * Shows the cover artwork and watch button overlay.
     */
    protected void showCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }

        if (watchButton != null) {
            watchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the cover artwork and watch button overlay.
     */
    protected void hideCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }

        if (watchButton != null) {
            watchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return True when the video layout is currently rendered in full-screen mode.
     */
    public boolean isFullScreen() {
        return videoController != null && videoController.isFullScreen();
    }

    /**
     * Switches the player layout between full-screen and normal modes.
     *
     * @param isFullScreen Pass true to request full-screen mode.
     */
    public void setFullScreen(boolean isFullScreen) {
        if(null != videoController) {
            videoController.setFullScreen(isFullScreen);
        }
    }

    /**
     * Resumes the player when it was opened and cast is not taking playback over.
     */
    public void resumePlayback() {
        // While a cast session is connected the cast device owns playback, so the local player is
        // not resumed; media that was never opened is not resumed either.
        if (mediaOpened && null != videoController && !AppCastManager.CastManager.getInstance().isConnected()) {
            videoController.resumeMedia();
        }
    }

    /**
     * Pauses the player when the host UI moves into the background.
     */
    public void pauseMedia() {
        // Pausing is likewise skipped while connected, so the cast device keeps playing when the
        // host UI goes to the background.
        if(null != videoController && !AppCastManager.CastManager.getInstance().isConnected()) {
            videoController.pauseMedia();
        }
    }

    /**
     * Unregisters session and logout receivers registered by this controller.
     */
    public void unregisterReceivers() {
        // Only the session and logout receivers are removed here; the closed-caption and bitrate
        // receivers stay registered until destroy.
        if (null != sessionTimeoutReceiver) {
            unregisterSessionReceiver();
        }
        if (null != logoutReceiver) {
            unregisterLogoutReceiver();
        }
    }

    /**
     * Stops auto-play state and pauses the current media session.
     */
    public void pauseAndStop() {
        videoController.stopAutoPlay();
        videoController.pauseMedia();
    }

    /**
     * Called by the controller, after setupCast, to restart playback; it hides the cast panel,
     * releases media and disconnects cast if a session is connected, then replays the current
     * channel or NLS program at the given position.
     */
    private final MediaPlayer.RequestRestartListener restartListener = new MediaPlayer.RequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long seekPosition) {

            if (null != castPanel) {
                castPanel.setVisibility(View.GONE);
            }
            // This call to releaseMedia also runs disconnectCast, so the following playAtPosition
            // normally takes the local path.
            if(AppCastManager.CastManager.getInstance().isConnected()) {
                releaseMedia();
            }
            playAtPosition(seekPosition);
            // After a local restart auto-play is stopped; if cast is still connected the
            // controller's auto-play is left as is.
            if(!AppCastManager.CastManager.getInstance().isConnected()) {
                videoController.stopAutoPlay();
            }
            return true;
        }
    };

    private void unregisterLogoutReceiver() {
        context.unregisterReceiver(logoutReceiver);
        logoutReceiver = null;
    }

    private void unregisterSessionReceiver() {
        context.unregisterReceiver(sessionTimeoutReceiver);
        sessionTimeoutReceiver = null;
    }

    private void registerCcAndBitrateReceivers() {
        ccReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                videoController.updateCCStatus();
            }
        };

        // Any closed-caption change broadcast makes the controller refresh its caption state.
        IntentFilter filterCC = new IntentFilter("action_change_video_cc");
        context.registerReceiver(ccReceiver, filterCC);

        bitrateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The bitrate choice is read from default shared preferences when the broadcast
                // arrives, falling back to Auto when no value is stored.
                videoController.setBitrateAliasByPlay(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("bitrate_state", "Auto"));
            }
        };

        IntentFilter filter = new IntentFilter("action_change_video_bitrate");
        context.registerReceiver(bitrateReceiver, filter);
    }

    private void registerSessionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_session_time_out");
        // An existing receiver object is reused, so a repeated call registers the same instance
        // again instead of creating a new one.
        if (null == sessionTimeoutReceiver) {
            sessionTimeoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The value set here is reset to 0 at the start of onSessionTimeout.
                    stopReason = 17;
                    onSessionTimeout();
                }
            };
        }
        context.registerReceiver(sessionTimeoutReceiver, filter);
    }

    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.univision.univisionnow.garlavo_v5_logout");
        if (null == logoutReceiver) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    releaseMedia();
                }
            };
        }
        context.registerReceiver(logoutReceiver, filter);
    }

    private void registerReceivers() {
        registerSessionReceiver();
        registerLogoutReceiver();
        registerCcAndBitrateReceivers();
    }

    /**
     * Handles a session timeout by cancelling requests and cleaning up playback.
     */
    protected void onSessionTimeout() {
        stopReason = 0;

        if (playbackLoader != null) {
            playbackLoader.cancelRequest();
        }

        // mediaOpened is captured before releaseMedia clears it, so the cleanup step still knows
        // whether media was open.
        final boolean open = mediaOpened;
        if (open && videoController != null && videoController.isFullScreen()) {
            setFullScreen(false);
        }
        // Releasing after leaving full screen returns the layout to normal mode before the cover
        // is shown again.
        releaseMedia();

        if (videoController != null && open) {
            onSessionCleanup();
        }
    }

    private void onSessionCleanup() {
    }

    /**
     * Removes the session and logout receivers through unregisterReceivers, then the bitrate and
     * closed-caption ones; each field is nulled so a second call does not unregister the same
     * receiver again.
     */
    private void unregisterAllReceivers() {
        unregisterReceivers();
        if (null != bitrateReceiver) {
            context.unregisterReceiver(bitrateReceiver);
            bitrateReceiver = null;
        }

        if (null != ccReceiver) {
            context.unregisterReceiver(ccReceiver);
            ccReceiver = null;
        }
    }

    /**
     * Cleans up receivers registered by this controller.
     */
    public void destroy() {
        // Only receivers are removed here; the host must still call releaseMedia to stop playback.
        unregisterAllReceivers();
    }

    /**
     * Enables the player gestures.
     */
    public void enableGestures() {
        if (videoController != null) {
            // The gesture value 12 matches what playChannel sets for local playback, and
            // disableGestures sets 0 as cast playback does.
            videoController.setSupportedGestures(12);
        }
    }

    /**
     * Disables the player gestures.
     */
    public void disableGestures() {
        if (videoController != null) {
            videoController.setSupportedGestures(0);
        }
    }

}
