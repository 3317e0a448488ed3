/*
 * Wraps the FreeWheel ad SDK in a black FrameLayout that requests preroll ads and plays them one
 * after another. requestAdWithParams merges and checks the parameters, builds a fresh ad context
 * and hands off to submitAdRequest, which configures the context and waits for the
 * request-complete event. On success playPrerolls queues the preroll slots that have a nonzero
 * duration, and playNextPreroll plays them in order, driven by slot-ended events, until the queue
 * is empty. finishAd then clears the session state and listeners and sets finished, and the
 * listeners check that flag so they ignore late events. Lifecycle changes reach subclasses only
 * through the onAdEvent hook.
 */
package com.garlavo.etn.ui.widget.freewheel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.etn.freewheel.AdEvent;
import com.garlavo.etn.freewheel.AdParamsParser;
import com.garlavo.etn.freewheel.VideoAdParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 *
 * FWVideoAdView is a view class which wraps around the basic Freewheel functionality.
 * It provides methods for requesting and playing an Ad.
 * Requires input parameter class (VideoAdParams) which contains parameters for configuring the Ad Manager and making Ad requests.
 */
public class FWVideoAdView extends FrameLayout {
    /**
     * Starts with the values parsed from the layout attributes; each request merges new values
     * into this object rather than replacing it, so earlier values carry over to later requests.
     */
    private VideoAdParams videoAdParams;
    /**
     * Queue of preroll slots not yet played; playNextPreroll removes from the head. It is null
     * before playPrerolls runs and after finishAd.
     */
    private List<ISlot> prerollSlots;
    /**
     * Slot taken from the queue and currently playing, or null when nothing is playing; pause,
     * resume, position and countdown all read it.
     */
    private ISlot currentSlot;
    private TextView countdownView;
    private Context context;
    /**
     * Sum of the queued preroll durations in seconds; getAdVideoDuration adds to it, so it relies
     * on finishAd setting it back to 0.
     */
    private double totalDuration = 0;
    /**
     * Content duration passed to setVideoAsset; it is set just before submitAdRequest reads it.
     */
    private double videoDuration = 0;
    /**
     * Gates refreshRunnable: while true, the countdown reschedules itself.
     */
    private boolean refreshing = false;
    /**
     * Set by finishAd and cleared at the start of each request; every listener checks it so events
     * arriving after the session ended do nothing.
     */
    private boolean finished = false;
    /**
     * Number of nonzero-duration prerolls found by playPrerolls; finishAd does not reset it, and
     * getAdCurrentIndex derives the playing index from it.
     */
    private int adCount = 0;                // number of ads to play

    /**
     * The manager, context and constants are replaced on every request; finishAd clears constants
     * and the manager but keeps the context, so getAdContext and setVideoState still see the last
     * one.
     */
    private IAdManager adManager = null;
    private IAdContext adContext = null;
    private IConstants constants = null;

    private boolean hideCountdownOnStart = false;            // hide the countdown once an ad starts

    /*
     * Constructors
     */

    public FWVideoAdView(Context context) {
        super(context);
        videoAdParams = AdParamsParser.parseVideoAdParams(context, null);
        countdownView = new TextView(context);
        this.setBackgroundColor(Color.BLACK);
        this.context=context;
    }

    public FWVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoAdParams = AdParamsParser.parseVideoAdParams(context, attrs);
        countdownView = new TextView(context, attrs);
        this.setBackgroundColor(Color.BLACK);
        this.context=context;
    }

    public FWVideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        videoAdParams = AdParamsParser.parseVideoAdParams(context, attrs);
        countdownView = new TextView(context, attrs, defStyle);
        this.setBackgroundColor(Color.BLACK);
        this.context=context;
    }

    /**
     * Math.random is in [0, 1), so the product is below Integer.MAX_VALUE and the result is in 0
     * to MAX_VALUE - 1; it supplies fresh numeric ids for the site section and video asset on
     * every request.
     */
    private int randomId() {
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
    }

    /*
     * Public Methods
     */

    public void setVideoAdParams(VideoAdParams videoAdParams) {
        this.videoAdParams = videoAdParams;
    }

    public VideoAdParams getVideoAdParams() {
        return this.videoAdParams;
    }

    /**
     * Create and send a video ad request with default duration (160000.0)
     */
    public void requestAd() {
        this.requestAdWithParams(160000.0, videoAdParams);
    }

    /**
     * Create and send a video ad request with the specified duration.
     *
     * @param duration If the duration parameter is equal to -1,
     *                 the default duration will be used.
     */
    public void requestAdWithDuration(double duration) {
        // Only an exact -1 selects the default of 160000.0; 0 or any other negative value is
        // passed through unchanged.
        if (duration == -1) {
            this.requestAdWithParams(160000.0, videoAdParams);
        } else {
            this.requestAdWithParams(duration, videoAdParams);
        }
    }

    /**
     * Create and send a video ad request.
     *
     * @param duration    Duration of the video asset.
     * @param videoParams Object which will be merged with the already loaded input parameters.
     *                    If null, the request fails.
     */
    public void requestAdWithParams(double duration, VideoAdParams videoParams) {
        // finished is cleared before STARTS is reported so this request's events are not ignored.
        // STARTS goes out even when the parameters then fail, in which case FAILS and COMPLETED
        // follow.
        this.finished = false;
        this.onAdEvent(AdEvent.STARTS);

        if (videoParams == null) {
            this.onInvalidParams();
            return;
        }

        // merge previous values with current video parameters
        videoAdParams.mergeFrom(videoParams);

        // Validity is checked on the merged result, so a partial videoParams can pass when the
        // earlier values fill the gaps.
        if (!videoAdParams.isValid()) {
            this.onInvalidParams();
            return;
        }

        // request a new ad
        Log.d("FWView", "Loading AdManager");
        // The server and network come from the merged parameters, and a new context is created for
        // every request.
        adManager = AdManager.getInstance(this.getContext());
        adManager.setServer(this.videoAdParams.getServerUrl());
        adManager.setNetwork(this.videoAdParams.getNetworkId());

        adContext = adManager.newContext();
        constants = adContext.getConstants();

        this.videoDuration = duration;
        this.submitAdRequest();
    }

    /**
     * Actually submit the request with already loaded video input parameters and video duration.
     * Register the 'Request Completed' listener which will start playing.
     */
    private void submitAdRequest() {
        // Requires adContext and constants set by requestAdWithParams. Reads the merged
        // parameters, maps the booleans to SDK constants, describes the site section and asset,
        // and submits the request.
        String profile = videoAdParams.getProfile();
        String siteSectionId = videoAdParams.getSiteSectionId();
        String videoAssetId = videoAdParams.getVideoAssetId();
        String videoLocation = videoAdParams.getLocation();

        boolean isAutoPlay = videoAdParams.isAutoPlay();
        boolean isDurationExact = videoAdParams.isDurationExact();

        int videoAssetNetworkId = videoAdParams.getVideoAssetNetworkId();
        int videoFallbackId = videoAdParams.getVideoFallbackId();
        Map<String, String> extraParams = videoAdParams.getExtraParams();

        // For example, isAutoPlay true selects the unattended auto-play type and false selects
        // none; isDurationExact likewise chooses an exact or a variable duration type.
        int autoPlayType = isAutoPlay ? constants.VIDEO_ASSET_AUTO_PLAY_TYPE_UNATTENDED() : constants.VIDEO_ASSET_AUTO_PLAY_TYPE_NONE();
        int durationType = isDurationExact ? constants.VIDEO_ASSET_DURATION_TYPE_EXACT() : constants.VIDEO_ASSET_DURATION_TYPE_VARIABLE();

        adContext.setProfile(profile, null, null, null);
        adContext.setSiteSection(siteSectionId, randomId(), 0, constants.ID_TYPE_CUSTOM(), 0);
        adContext.setVideoAsset(videoAssetId, this.videoDuration, videoLocation, autoPlayType,
                randomId(), videoAssetNetworkId, constants.ID_TYPE_CUSTOM(),
                videoFallbackId, durationType);

        // default key-value pairs
        adContext.addKeyValue("_fw_fss", "_fw_search");
        adContext.addKeyValue("device_os","android");
        adContext.addKeyValue("device_type", "mobile");

        // optional key-value pairs
        if (extraParams != null) {
            // Entries with an empty or null key or value are skipped, because TextUtils.isEmpty
            // treats null as empty.
            for (String key : extraParams.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    String val = extraParams.get(key);
                    if (!TextUtils.isEmpty(val)) adContext.addKeyValue(key, val);
                }
            }

        }
        // The ad context is given the hosting Activity: directly when the view's context is one,
        // or by unwrapping ContextWrapper layers; when none is found, setActivity is not called.
        Context context = getContext();
        if (context instanceof Activity) {
            adContext.setActivity((Activity) getContext());
        } else if (context instanceof ContextWrapper && findActivity(context) instanceof Activity) {
            adContext.setActivity((Activity) findActivity(context));
        }
        adContext.registerVideoDisplayBase(this);

        // The listener is registered before submitting so the completion event cannot be missed;
        // the argument to submitRequest is the request timeout in seconds.
        adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(), requestListener);

        adContext.submitRequest(3.0);
    }

    /**
     * Unwraps getBaseContext recursively until it reaches an Activity or a context that is not a
     * ContextWrapper, and returns that last context, which may not be an Activity, so callers
     * check the type.
     */
    public Context findActivity(Context context) {
        if (!(context instanceof Activity) && context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            context = findActivity(baseContext);
        }
        return context;
    }

    /**
     * Callback for 'invalid ad params' case.
     */
    private void onInvalidParams() {
        // Reports FAILS, and finishAd then reports COMPLETED, so the hook sees both for one
        // invalid request.
        Log.d("FWView", "Invalid input parameters");
        this.onAdEvent(AdEvent.FAILS);
        this.finishAd();
    }

    /**
     * Get total duration of all prerolls.
     */
    private void getAdVideoDuration() {
        // Adds each queued slot's duration to totalDuration without resetting it first; for
        // example, slots of 15 and 30 seconds add 45. The getTimePosition result is discarded.
        for (ISlot islot : prerollSlots) {

            islot.getTimePosition();
            totalDuration += islot.getTotalDuration();
        }

    }

    /**
     * Start playing loaded combined prerolls.
     */
    private void playPrerolls() {
        Log.d("FWView", "Playing preroll slots");

        // Null slots and slots with zero duration are dropped. If every slot is dropped, the queue
        // is empty, adCount is 0 and playNextPreroll ends the session at once; if the SDK returns
        // no preroll slots at all, the session ends without FAILS.
        List<ISlot> tempFWVideoSlots = adContext.getSlotsByTimePositionClass(constants.TIME_POSITION_CLASS_PREROLL());

        if (tempFWVideoSlots != null && !tempFWVideoSlots.isEmpty()) {
            prerollSlots = new ArrayList<ISlot>();

            for (ISlot slot : tempFWVideoSlots) {
                if (slot != null && slot.getTotalDuration() != 0) {
                    prerollSlots.add(slot);
                }
            }

            adCount = prerollSlots.size();

            // The playback listeners are registered only once there are slots to play; finishAd
            // removes them again.
            adContext.addEventListener(constants.EVENT_SLOT_ENDED(), slotEndedListener);
            adContext.addEventListener(constants.EVENT_AD_IMPRESSION(), impressionListener);
            adContext.addEventListener(constants.EVENT_AD_CLICK(), clickListener);
            adContext.addEventListener(constants.ERROR_INVALID_SLOT(), errorListener);

            getAdVideoDuration();
            playNextPreroll();
        } else {
            this.finishAd();        // no ads to play, finish this ad session, allow the app to play main content.
        }
    }

    public int getAdCount() {
        return adCount;
    }

    /**
     * Since each played slot has been removed from the queue, the index is the count minus what is
     * left minus one. With 3 ads: before any play 3-3-1 gives -1, after the first slot is taken
     * 3-2-1 gives 0, and after the last one 3-0-1 gives 2. It returns -1 when there is no queue.
     */
    public int getAdCurrentIndex() {
        if (prerollSlots == null) return -1;

        int index = adCount - prerollSlots.size() - 1;

        if (index < 0) {
            index = -1;
        }

        return index;
    }

    /**
     * Returns the duration in milliseconds (slot seconds times 1000). The current index comes from
     * currentSlot, and a later index is looked up at queue offset index - currIndex - 1; for
     * example, currIndex 0 and index 2 read prerollSlots.get(1). Slots already played, or indexes
     * past the queue, give -1.
     */
    public double getSlotDuration(int index) {
        double duration = -1;

        if (index >= 0) {
            int currIndex = getAdCurrentIndex();

            if (index == currIndex) {
                //the current index, means we take it from the current slot
                if (currentSlot != null) {
                    duration = currentSlot.getTotalDuration() * 1000;
                }

            } else if (prerollSlots != null && index > currIndex && index - currIndex - 1 < prerollSlots.size()) {
                //not the current, means we take it inside the prerollSlots
                duration = prerollSlots.get(index - currIndex - 1).getTotalDuration() * 1000;
            }
        }

        return duration;
    }

    public double getAdCurrentPosition() {
        // Playhead seconds converted to milliseconds; -1 when no slot is playing.
        return (currentSlot == null) ? -1 : (currentSlot.getPlayheadTime() * 1000);
    }

    public void pauseAd() {
        if (currentSlot != null) {
            currentSlot.pause();
            Log.d("FWView", "Current slot paused: "+currentSlot.getCustomId());
        }
    }

    public void resumeAd() {
        if (currentSlot != null) {
            currentSlot.resume();
            Log.d("FWView", "Current slot resumed: "+currentSlot.getCustomId());
        }
    }

    /**
     * Take the first ad from prerollSlots and start its playback. Once finished playing, a async notification
     * is sent and this method is used again.
     */
    public void playNextPreroll() {
        // remove(0) makes the list a first-in, first-out queue. An empty queue means every preroll
        // has played; a null queue means no slots were ever queued or the session already ended,
        // and that path reports FAILS before finishing.
        if (prerollSlots != null) {
            if (!prerollSlots.isEmpty()) {
                currentSlot = prerollSlots.remove(0);

                Log.d("FWView", "Playing preroll slot: "+currentSlot.getCustomId());

                currentSlot.play();
            } else {
                Log.d("FWView", "Finished all prerolls. Starting main content.");
                this.finishAd();
            }
        } else {
            this.onAdEvent(AdEvent.FAILS);
            this.finishAd();
        }
    }

    /*
     * Accessors
     */

    public IAdContext getAdContext() {
        return adContext;
    }

    /*
     * Callbacks
     */

    /**
     * Hook for ad lifecycle events; does nothing by default.
     *
     * @param adEvent the event that occurred
     */
    protected void onAdEvent(AdEvent adEvent) {
    }

    /**
     * Finish an ad session. Destroy all resources and remove listeners. Cannot be resumed!
     */
    protected void finishAd() {

        // Stops any playing slot, drops the queue and resets counters before removing the
        // listeners. Listener removal runs only when the context, constants and manager are all
        // set, and clearing constants and the manager makes a second call skip it. COMPLETED is
        // reported on every call, including repeated ones.
        if (countdownView != null) {
            this.removeView(countdownView);
        }

        if (currentSlot != null) {
            currentSlot.stop();
            currentSlot = null;
        }

        if (prerollSlots != null) {
            prerollSlots.clear();
            prerollSlots = null;
        }

        refreshing = false;
        this.finished = true;
        totalDuration = 0;
        videoDuration = 0;

        if (adContext != null && constants != null && adManager != null) {
            adContext.removeEventListener(constants.EVENT_REQUEST_COMPLETE(), requestListener);
            adContext.removeEventListener(constants.EVENT_SLOT_ENDED(), slotEndedListener);
            adContext.removeEventListener(constants.EVENT_AD_IMPRESSION(), impressionListener);
            adContext.removeEventListener(constants.ERROR_INVALID_SLOT(), errorListener);
            adContext.removeEventListener(constants.EVENT_AD_CLICK(), clickListener);

            constants = null;
            adManager = null;
        }

        this.onAdEvent(AdEvent.COMPLETED);
    }

    /**
     * Notify Ad Manager of the current video playback state.
     *
     * @param videoState 0 playing, 1 paused, 2 stopped, 3 completed
     */
    public void setVideoState(int videoState) {
        // Values outside 0 to 3 are ignored, and so is any call made before the first request,
        // while adContext is still null.
        IAdContext currentContext = adContext;

        if (currentContext != null) {
            switch (videoState) {
                case 0:
                    currentContext.setVideoState(currentContext.getConstants().VIDEO_STATE_PLAYING());
                    break;
                case 1:
                    currentContext.setVideoState(currentContext.getConstants().VIDEO_STATE_PAUSED());
                    break;
                case 2:
                    currentContext.setVideoState(currentContext.getConstants().VIDEO_STATE_STOPPED());
                    break;
                case 3:
                    currentContext.setVideoState(currentContext.getConstants().VIDEO_STATE_COMPLETED());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the countdown every 500 ms while refreshing is set.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself on the Handler every 500 ms while refreshing is true; once it is false, the
     * next run does not repost and the loop stops.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            if (refreshing) {
                updateCountdown();
                handler.postDelayed(this, 500);
            }

        }
    };

    /**
     * Remaining time is the current slot's unplayed part plus every queued slot; for example, a 30
     * s slot at a 12 s playhead with a 15 s slot queued gives 33. The cast to int drops the
     * fraction.
     */
    private void updateCountdown() {

        if (currentSlot != null && prerollSlots != null) {

            double restTime = currentSlot.getTotalDuration() - currentSlot.getPlayheadTime();

            for (int index = 0; index < prerollSlots.size(); ++index) {
                ISlot item = prerollSlots.get(index);
                restTime += item.getTotalDuration();
            }

            countdownView.setText(String.valueOf((int) restTime));
        }
    }


    /*
     * Listeners
     */

    IEventListener requestListener = new IEventListener() {
        @Override
        public void run(IEvent event) {

            // The success flag is read as a string and parsed with Boolean.valueOf, so only
            // "true", in any letter case, starts playback; anything else reports FAILS and ends
            // the session.
            if (!finished) {
                String eType = event.getType();
                String eSuccess = event.getData().get(constants.INFO_KEY_SUCCESS()).toString();

                if (constants != null) {
                    if (constants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
                        Log.d("FWView", "Request completed successfully");
                        playPrerolls();
                    } else {
                        Log.d("FWView", "Request failed. Playing main content.");
                        FWVideoAdView.this.onAdEvent(AdEvent.FAILS);
                        FWVideoAdView.this.finishAd();
                    }
                }
            }

        }
    };

    /**
     * Listener for notifications of ending playing Ads.
     */
    IEventListener slotEndedListener = new IEventListener() {
        @Override
        public void run(IEvent event) {

            if (!finished) {
                // The slot is found by the custom id in the event data, and only a finished
                // preroll advances the queue.
                String completedSlotID = (String) event.getData().get(constants.INFO_KEY_CUSTOM_ID());
                ISlot completedSlot = adContext.getSlotByCustomId(completedSlotID);

                Log.d("FWView", "Completed playing slot: "+completedSlotID);

                if (completedSlot.getTimePositionClass() == constants.TIME_POSITION_CLASS_PREROLL()) {
                    FWVideoAdView.this.playNextPreroll();
                }
            }
        }
    };

    /**
     * Listener for ad impressions.
     */
    IEventListener impressionListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            // An impression is reported to the hook as PREPARED, and the countdown is hidden when
            // hideCountdownOnStart is set.
            if (!finished) {
                System.out.println("start playing");
                FWVideoAdView.this.onAdEvent(AdEvent.PREPARED);

                if (hideCountdownOnStart) {
                    countdownView.setVisibility(GONE);
                }

            }
        }
    };

    /**
     * Listener for clicking Ad.
     */
    IEventListener clickListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            if (!finished) {
                System.out.println("clicked");
            }
        }
    };

    IEventListener errorListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            // Ends the session without reporting FAILS, so the hook sees only COMPLETED for this
            // error.
            if (!finished) {
                System.out.println("error");
                FWVideoAdView.this.finishAd();
            }
        }
    };
}
