/*
 * Wraps a cast-capable video controller so that player and ad events also reach optional
 * listeners, and adds app-level behaviour on top. Each overridden event calls the matching
 * PlayerCallback or AdCallback method, if one is set, and also the superclass. The stopAutoPlay
 * flag is the main shared state. stopAutoPlay() sets it, onPrepared consumes it, and onError,
 * openMedia(DataSource) and releaseMedia clear it. The program set through setNLSProgram is read
 * when releaseMedia sends the "Video Watched" Mixpanel event, so it must be set before release for
 * the event to carry content details.
 */
package com.garlavo.etn.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.android.chromecast.ui.widget.CastCommonVideoController;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.AppCastManager;
import com.garlavo.etn.bean.channels.Channel;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.media.control.DataSource;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.core.DataType;
import com.garlavo.services.bean.NLSProgram;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class APPVideoController extends CastCommonVideoController {

    private String channalName;

    private String mPlayType;

	private PlayerCallback mPlayerCallback;
    private AdCallback mAdCallback;
	public APPVideoController(Context context) {
		super(context);
		initAd();
        // Kept only for the Mixpanel lookup in senMixpanelTracking.
        this.context = context;
	}

	public APPVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAd();
        this.context = context;
	}

	public APPVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAd();
        this.context = context;
	}

	private void initAd() {
	}

    @Override
    protected void onPreparing(DataSource newMediaRequest) {
        super.onPreparing(newMediaRequest);
        // The superclass is told first and the listener after, so the listener runs once
        // preparation has been recorded.
        if (mPlayerCallback != null) {
            mPlayerCallback.onPreparing2();
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // A pending autoplay block pauses the stream as soon as it is ready and leaves the
        // controls showing. Clearing the flag limits the block to this one preparation. Because
        // pauseMedia is the overridden version, the listener also gets onPause here.
        if(stopAutoPlay){
            pauseMedia();
            showControlBar(false,true);
            stopAutoPlay = false;
        }
    }

    @Override
	public void onCompletion() {
		super.onCompletion();
        if (mPlayerCallback != null) {
            mPlayerCallback.onCompletion2();
        }
	}

	@Override
	protected void onError(MediaError errorType) {
        // On failure the listener is told first. Any pending autoplay block is dropped so the next
        // open plays normally, and the casting content id is cleared before the superclass handles
        // the error.
        if (mPlayerCallback != null) {
            mPlayerCallback.onError2();
        }
        stopAutoPlay = false;
		AppCastManager.getDefault().setCastingContentId(null);
		super.onError(errorType);
	}

	public void setPlayerCallback(PlayerCallback callback) {
		this.mPlayerCallback = callback;
	}


    @Override
    protected void onAdvertisementPrepared() {
        super.onAdvertisementPrepared();
        if (mAdCallback != null) {
            mAdCallback.onAdPrepared();
        }
    }

    @Override
    protected void onAdvertisementStart() {
        super.onAdvertisementStart();
        if (mAdCallback != null) {
            mAdCallback.onAdStart();
        }
    }

    @Override
    protected void onAdvertisementStop() {
        super.onAdvertisementStop();
        if (mAdCallback != null) {
            mAdCallback.onAdStop();
        }
    }

    @Override
    public void pauseMedia() {
        // Like rewind, forward and switchClosedCaption below, this notifies the listener before
        // the superclass acts.
        if (mPlayerCallback != null) {
            mPlayerCallback.onPause();
        }
        super.pauseMedia();
    }

    @Override
    public void rewind() {
        if (mPlayerCallback != null) {
            mPlayerCallback.onRewind();
        }
        super.rewind();
    }

    @Override
    public void forward() {
        if (mPlayerCallback != null) {
            mPlayerCallback.onForward();
        }
        super.forward();
    }

    @Override
    public void switchClosedCaption(int channel) {
        if (mPlayerCallback != null) {
            mPlayerCallback.onClosedCaptionSwitch(channel);
        }
        super.switchClosedCaption(channel);
    }

    public void setCaption(String caption) {
        // Each view is looked up only while its cached field is null, so a layout without these
        // ids is searched again on every call. When a view is missing, that part is simply
        // skipped.
        if (captionTextView == null) {
            captionTextView = (TextView) findViewById(R.id.m_title);
        }
        if (descTextView == null) {
            descTextView = (TextView) findViewById(R.id.m_description);
        }
        if (captionTextView != null) {
            captionTextView.setText(caption);
        }
        if (descTextView != null) {
            // The description is always hidden when a caption is set, whatever its content.
            descTextView.setVisibility(GONE);
        }
    }

    @Override
    public void resumeMedia() {
        if (mPlayerCallback != null) {
            mPlayerCallback.onResume();
        }
        super.resumeMedia();
        playNielsen();
    }
    private long tricker;

    @Override
    protected void onPositionUpdate(long position) {
        if (mPlayerCallback != null) {
            mPlayerCallback.onPositionUpdate2(position);
        }
        tricker++;
        if (tricker % 4 == 0) {
            if (isLive()) {
                Calendar c = Calendar.getInstance();
                if (c != null) {
                    long currentTime = c.getTimeInMillis() / 1000L;
                }
            }
        }
        super.onPositionUpdate(position);
    }

    /**
     * This is a linear scan for the smallest bitrate, and ties keep the first one seen. For
     * example, bitrates 800, 400, 400 select the first 400. A null or empty list leaves the
     * bitrate unchanged.
     */
    public void switchToMinBitrate() {
        List<DataType.IdBitrate> bitrates = getBitrates();
        if (bitrates != null && bitrates.size() > 0) {
            DataType.IdBitrate mininum = null;
            for (DataType.IdBitrate bitrate : bitrates) {
                if (mininum == null) {
                    mininum = bitrate;
                } else {
                    if (bitrate.bitrate < mininum.bitrate) {
                        mininum = bitrate;
                    }
                }
            }
            if (mininum != null) {
                switchBitrate(mininum);
            }
        }
    }

    public DataType.IdBitrate getCurrBitrateForAudio() {
        // When the configurator reports a bandwidth of 0, this returns the DEFAULT_BITRATE
        // constant instead of the live bitrate. A null configurator falls through to
        // getCurrentBitrate().
        return getConfigurator() != null && getConfigurator().getBandwidth() == 0 ? BitrateController.DEFAULT_BITRATE : getCurrentBitrate();
    }

    /**
     * Each method is fired by the override of the matching controller event above, from the
     * player's own event thread or call.
     */
    public interface PlayerCallback {
        void onError2();
        void onPreparing2();
        void onClosedCaptionSwitch(int newChannel);
        void onPause();
        void onResume();
        void onPositionUpdate2(long position);
        void onRewind();
        void onForward();
        void onCompletion2();
    }

    public interface AdCallback {
        void onAdPrepared();
        void onAdStart();
        void onAdStop();
    }
    private NLSProgram mNLSProgram;
    private Channel mChannel;
    public void setmAdCallback(AdCallback callback) {
        this.mAdCallback = callback;
    }

    @Override
    public void openMedia(String path) throws NullPointerException,
            IllegalStateException, IllegalArgumentException {
        // All three openMedia overloads run playNielsen before opening. Only the DataSource
        // overload also resets stopAutoPlay.
        playNielsen();
        super.openMedia(path);
    }

    @Override
    public void openMedia(String path, int type) throws NullPointerException,
            IllegalStateException, IllegalArgumentException {
        playNielsen();
        super.openMedia(path,type);
    }
    private void playNielsen() {
    }



    @Override
    public void openMedia(DataSource newMediaRequest) throws NullPointerException {
        playNielsen();
        // Because this resets the flag, stopAutoPlay() has to be called after
        // openMedia(DataSource) and before onPrepared, or the block is lost.
        stopAutoPlay = false;
        super.openMedia(newMediaRequest);
    }

    @Override
    public void releaseMedia() {
        stopAutoPlay = false;
        // Tracking runs before the superclass release so that position, duration and seek range
        // are read from the media being released.
        senMixpanelTracking();
        super.releaseMedia();
    }

    private Context context;

    public void setChannel(Channel mChannel) {
        this.mChannel = mChannel;
    }

    public void setNLSProgram(NLSProgram mNLSProgram) {
        this.mNLSProgram = mNLSProgram;
    }
    private void senMixpanelTracking() {

        // The instance lookup sits outside the try, so only failures while building or sending the
        // event are swallowed.
        MixpanelAPI instance = MixpanelUtils.getMixpanelInstance(context);
        try {
            if (instance != null) {
                JSONObject props = new JSONObject();
                if (mNLSProgram != null) {
                    props.put("Content ID", mNLSProgram.getId());
                    props.put("Video Title", mNLSProgram.getName());
                    // The percentage uses integer division. For example, position 90000, seek
                    // begin 30000 and duration 120000 give a watched time of 60000, and
                    // 60000*100/120000 = 50. A duration of 0 reports 0.
                    if (!mNLSProgram.isLive()) {//vod
                        props.put("Content type", "VOD");
                        // With no seek range, the position is measured from 0.
                        Long beginTime = getSeekRange() == null ? 0 : getSeekRange().beginTime;
                        int watchedTime = (int) (getCurrentPosition() - beginTime);
                        int total = getDuration();
                        if (total != 0) {
                            int percent = watchedTime * 100 / total;
                            props.put("% Watched", percent);

                        } else {
                            props.put("% Watched", 0);
                        }
                    } else {
                        props.put("Content type", "LIVE");
                    }
                } else if (mChannel != null) {

                }
                // The event is sent even when no program is set, in which case its properties are
                // empty.
                instance.track("Video Watched", props);
            }
        }catch (Exception e){

        }
    }

    public void setChannalName(String channalName) {
        this.channalName = channalName;
    }

    public void setBitrateAlias(String alias) {
        // This only records the alias on the selector. The row and listener are updated on the
        // selector's next loadBitrates.
        AppBitrateSelector selector = (AppBitrateSelector) findViewById(R.id.m_bitrate);
        if (selector != null) {
            selector.setBitrateAlias(alias);
        }
    }

    public void setBitrateAliasByPlay(String alias){
        AppBitrateSelector selector = (AppBitrateSelector) findViewById(R.id.m_bitrate);
        if (selector != null) {
            selector.setBitrateAlias(alias);
            // This applies the alias at once by clicking its row. An unknown alias maps to row 0,
            // the Auto entry. The click reaches the listener only if the selector has one.
            selector.onItemClicked(selector.indexOfAlias(alias));
        }
    }

    private boolean userd;
    public void setUsedPreviousAlias(boolean used) {
        userd = used;
    }

    /**
     * This flag holds back a single autoplay. It is set by stopAutoPlay(), consumed in onPrepared,
     * and cleared by onError, openMedia(DataSource) and releaseMedia.
     */
    private boolean stopAutoPlay;
    /**
     * 阻止开始的自动播放功能
     */
    public void stopAutoPlay() {
        stopAutoPlay = true;
    }

    private TextView captionTextView;
    private TextView descTextView;

	public void loadPlayerText(){
		TextView view = (TextView) findViewById(R.id.m_loading_text);
		if (view != null) {
			String loadingStr = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.player.loading");
			if (!TextUtils.isEmpty(loadingStr)) {
				// Shortens a trailing ellipsis in the localized text. For example, "Loading..."
				// becomes "Loading.". An empty or null value is set as it is.
				loadingStr = loadingStr.replace("...", ".");
			}
			view.setText(loadingStr);
		}
		view = (TextView) findViewById(R.id.m_message_text);

        view = (TextView) findViewById(R.id.comp_to_live_button);
        if (view != null) {
            // The to-live button label comes from the "ToLive" localization key.
            view.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ToLive"));
        }
	}

    public int getClosedCaption() {
        // Unlike getCurrBitrateForAudio, this assumes the configurator is non-null.
        return getConfigurator().getClosedCaption();
    }

    public void updateCCStatus() {
        // The collapsed caption button shows as checked whenever the configured caption channel is
        // nonzero.
        setChecked(findViewById(R.id.m_closed_caption_collapsed), (getConfigurator().getClosedCaption() != 0));
    }
}
