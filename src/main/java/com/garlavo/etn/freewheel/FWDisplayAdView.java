/*
 * Shows one non-temporal display ad inside a RelativeLayout. Each constructor parses the view's
 * attributes into AdParams and requests the ad at once. When the request completes, the listener
 * looks up the slot by custom id and places the slot's view in the centre. It then plays the slot
 * and adds a close button aligned to the ad's top-right corner. Subclasses follow progress by
 * overriding onAdEvent, and a hosting context that implements OnCloseListener is told when the
 * user closes the ad.
 */
package com.garlavo.etn.freewheel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavo.etn.R;

import java.util.Iterator;
import java.util.Map;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.utils.Logger;

/**
 * FW广告显示View
 */
public class FWDisplayAdView extends RelativeLayout {

    /**
     * Assigned in requestAd; they stay null when the parameters are invalid.
     */
    private IAdManager adManager;
    private IAdContext adContext;
    private IConstants constants;
    private AdParams adParams;
    private ImageView closeButton;

    /**
     * Without attributes, only the AdConfig values are present and width and height stay unset, so
     * requestAd returns at validation.
     */
    public FWDisplayAdView(Context context) {
        super(context);
        loadAttributes(context, null);
        requestAd();
    }

    public FWDisplayAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        requestAd();
    }

    public FWDisplayAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
        requestAd();
    }

    public AdParams getAdParams() {
        return adParams;
    }

    /**
     * Runs when the request finishes. If no slot matches the custom id, nothing is shown and no
     * event is reported.
     */
    IEventListener requestCompleteListener = new IEventListener(){
        @Override
        public void run(IEvent e) {
            Log.d("FWView", "onRequestComplete: request completed. site section non-temporal slots: " + adContext.getSiteSectionNonTemporalSlots().size());
            String customId = adParams.getCustomId();
            final ISlot nslot = adContext.getSlotByCustomId(customId);
            if (nslot != null) {
                // View changes are posted to this view's message queue so they run on the UI
                // thread.
                FWDisplayAdView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the ad view from any earlier completion, so only one child
                        // carries the ad id.
                        removeView(findViewById(R.id.nlfwAdView));
                        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.addRule(CENTER_IN_PARENT);
                        View adView = nslot.getBase();
                        // The id lets showCloseButton align the button with the ad view.
                        adView.setId(R.id.nlfwAdView);
                        // Index 0 keeps the ad below the close button, which is added at the last
                        // index.
                        addView(nslot.getBase(), 0, p);
                        nslot.play();
                        showCloseButton();
                        onAdEvent(AdEvent.REQUEST_COMPLETED, nslot);
                    }
                });
            }
        }
    };

    /**
     * Public so it can be called again after changing AdParams; each call builds a new ad context
     * and registers the listener on it. Returns early without any event when the parameters are
     * invalid or no AdManager is available.
     */
    public void requestAd(){

        if (!adParams.isValid()) {
            Log.d("FWView", "Invalid input parameters");
            return;
        }

        String serverUrl = adParams.getServerUrl();
        String profile = adParams.getProfile();
        String siteSectionId = adParams.getSiteSectionId();
        String customId = adParams.getCustomId();
        String adUnit = adParams.getAdUnit();
        String compatibleDimensions = adParams.getCompatibleDimensions();
        int networkId = adParams.getNetworkId();
        int width = adParams.getWidth();
        int height = adParams.getHeight();
        boolean acceptCompanion = adParams.isAcceptCompanion();
        Map<String, String> extraParams = adParams.getExtraParams();
        String videoAssetId = adParams.getVideoAssetId();

        adManager = AdManager.getInstance(getContext().getApplicationContext());
        if (adManager == null) {
            Log.d("FWView", "Failed to initialize AdManager");
            return;
        }

        // Configure ad request
        adManager.setServer(serverUrl);
        adManager.setNetwork(networkId);
        adContext = adManager.newContext();
        constants = adContext.getConstants();

        // set profile
        adContext.setProfile(profile, null, null, null);
        // set site section id
        adContext.setSiteSection(siteSectionId, 0, 0, 0, 0);
        if (!TextUtils.isEmpty(videoAssetId)) {
            adContext.setVideoAsset(videoAssetId, 0, null, constants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), 0, 0, constants.ID_TYPE_CUSTOM(), 0, constants.VIDEO_ASSET_DURATION_TYPE_EXACT());
        }
        // Added to every request, before the caller's extra pairs.
        adContext.addKeyValue("_fw_fss", "_fw_search");
        // set extra key/values
        if (extraParams != null && extraParams.size() > 0) {
            Iterator<String> iter = extraParams.keySet().iterator();
            String key, val;
            while (iter.hasNext()){
                key = iter.next();
                val = extraParams.get(key);
                // Pairs with a null or empty value are skipped, so the map can hold placeholders
                // that are never sent.
                if (!TextUtils.isEmpty(val)) {
                    adContext.addKeyValue(key, val);
                }
            }
        }

        // add ad slot
        adContext.addSiteSectionNonTemporalSlot(
                customId,
                adUnit,
                width,
                height,
                null,
                acceptCompanion,
                "text/html_doc_lit_mobile",
                "text/html_doc_lit_mobile",
                0,
                compatibleDimensions);

        // setActivity needs an Activity; any other context gets no activity.
        if (getContext() instanceof Activity) {
            adContext.setActivity((Activity) getContext());
        }

        // The listener is registered before the request is submitted.
        adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
        adContext.submitRequest(5);

        // STARTS fires right after submission, before any response arrives, with the AdParams as
        // extras.
        onAdEvent(AdEvent.STARTS, adParams);
    }


    /**
     * Hook for subclasses. extras is the ISlot for REQUEST_COMPLETED and the AdParams for STARTS.
     */
    protected void onAdEvent(AdEvent adEvent, Object extras) {

    }

    private void loadAttributes(Context context, AttributeSet attrs) {

        // Sets the SDK logger level before each attribute parse.
        Logger.setLogLevel(2);
        adParams = AdParamsParser.parseAdParams(context, attrs);
    }

    /**
     * Creates the button only once and afterwards just updates its visibility from
     * AdParams.isAdVisible, so repeated completions reuse it.
     */
    private void showCloseButton() {
        if (closeButton == null) {
            closeButton = new ImageView(getContext());
            closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams p = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.nlfw_close_button_size), getResources().getDimensionPixelSize(R.dimen.nlfw_close_button_size));
            p.addRule(ALIGN_TOP, R.id.nlfwAdView);
            p.addRule(ALIGN_RIGHT, R.id.nlfwAdView);
            // Added at the last index so it draws over the ad view.
            addView(closeButton, getChildCount(), p);
            closeButton.setImageResource(R.drawable.fw_close_ad_button);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the whole ad view, not just the button, and then notifies the context
                    // if it implements OnCloseListener.
                    setVisibility(GONE);
                    if (getContext() instanceof OnCloseListener) {
                        ((OnCloseListener) getContext()).onClose();
                    }
                }
            });
        }
        if (adParams.isAdVisible()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Implemented by the hosting context, which is checked with instanceof when the close button
     * is tapped.
     */
    public interface OnCloseListener{
        void onClose();
    }
}
