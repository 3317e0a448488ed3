/*
 * Builds the parameter objects for the two ad views from their XML attributes. Each object starts
 * from the global AdConfig values. An attribute in the NLFWADView styleable overrides a field only
 * when the layout actually sets it, so missing attributes keep the global or built-in defaults.
 * The display variant reads slot and size fields, and the video variant reads asset, playback and
 * fallback fields. With a null attribute set, the result holds only the AdConfig values.
 */
package com.garlavo.etn.freewheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.etn.R;

public class AdParamsParser {
    /**
     * The result feeds FWDisplayAdView.requestAd. Width and height have no AdConfig default, so
     * without the width and height attributes isValid returns false.
     */
    public static AdParams parseAdParams(Context context, AttributeSet attrs) {
        AdParams adParams = new AdParams(AdConfig.getServerUrl(), AdConfig.getNetworkId(), AdConfig.getProfile());
        if (attrs != null) {
            // The TypedArray is recycled at the end of this block, once every attribute has been
            // read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLFWADView);
            // server url
            if (a.hasValue(R.styleable.NLFWADView_nlfw_serverUrl)) {
                adParams.setServerUrl(a.getString(R.styleable.NLFWADView_nlfw_serverUrl));
            }

            // network id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_networkId)) {
                // A network id read from the layout replaces the AdConfig one for this view only.
                adParams.setNetworkId(a.getInteger(R.styleable.NLFWADView_nlfw_networkId, Integer.MIN_VALUE));
            }

            // profile
            if (a.hasValue(R.styleable.NLFWADView_nlfw_profile)) {
                adParams.setProfile(a.getString(R.styleable.NLFWADView_nlfw_profile));
            }

            // site section id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_siteSectionId)) {
                adParams.setSiteSectionId(a.getString(R.styleable.NLFWADView_nlfw_siteSectionId));
            }

            // ad slot id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_customId)) {
                adParams.setCustomId(a.getString(R.styleable.NLFWADView_nlfw_customId));
            }

            // ad unit
            if (a.hasValue(R.styleable.NLFWADView_nlfw_adUnit)) {
                // If this is left empty, AdParams.isValid later uses the custom id as the ad unit.
                adParams.setAdUnit(a.getString(R.styleable.NLFWADView_nlfw_adUnit));
            }

            // compatible dimensions
            if (a.hasValue(R.styleable.NLFWADView_nlfw_compatibleDimentions)) {
                adParams.setCompatibleDimensions(a.getString(R.styleable.NLFWADView_nlfw_compatibleDimentions));
            }

            // height
            if (a.hasValue(R.styleable.NLFWADView_nlfw_height)) {
                // Read as a plain integer and passed unchanged as the slot height in the ad
                // request.
                adParams.setHeight(a.getInteger(R.styleable.NLFWADView_nlfw_height, Integer.MIN_VALUE));
            }

            // width
            if (a.hasValue(R.styleable.NLFWADView_nlfw_width)) {
                adParams.setWidth(a.getInteger(R.styleable.NLFWADView_nlfw_width, Integer.MIN_VALUE));
            }

            // adVisible
            if (a.hasValue(R.styleable.NLFWADView_nlfw_adVisible)) {
                adParams.setAdVisible(a.getBoolean(R.styleable.NLFWADView_nlfw_adVisible, false));
            }

            a.recycle();
        }
        return adParams;
    }

    /**
     * The result is used by FWVideoAdView. videoAssetNetworkId and videoFallbackId stay 0 when
     * their attributes are absent, and VideoAdParams.mergeFrom also treats 0 as unset.
     */
    public static VideoAdParams parseVideoAdParams(Context context, AttributeSet attrs) {
        VideoAdParams videoAdParams = new VideoAdParams(AdConfig.getServerUrl(), AdConfig.getNetworkId(), AdConfig.getProfile());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLFWADView);
            // server url
            if (a.hasValue(R.styleable.NLFWADView_nlfw_serverUrl)) {
                videoAdParams.setServerUrl(a.getString(R.styleable.NLFWADView_nlfw_serverUrl));
            }

            // network id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_networkId)) {
                videoAdParams.setNetworkId(a.getInteger(R.styleable.NLFWADView_nlfw_networkId, Integer.MIN_VALUE));
            }

            // video asset network id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_videoAssetNetworkId)) {
                videoAdParams.setVideoAssetNetworkId(a.getInteger(R.styleable.NLFWADView_nlfw_videoAssetNetworkId, 0));
            }

            // video fallback id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_videoFallbackId)) {
                videoAdParams.setVideoFallbackId(a.getInteger(R.styleable.NLFWADView_nlfw_videoFallbackId, 0));
            }

            // profile
            if (a.hasValue(R.styleable.NLFWADView_nlfw_profile)) {
                videoAdParams.setProfile(a.getString(R.styleable.NLFWADView_nlfw_profile));
            }

            // site section id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_siteSectionId)) {
                videoAdParams.setSiteSectionId(a.getString(R.styleable.NLFWADView_nlfw_siteSectionId));
            }

            // ad slot id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_customId)) {
                videoAdParams.setCustomId(a.getString(R.styleable.NLFWADView_nlfw_customId));
            }

            // video asset id
            if (a.hasValue(R.styleable.NLFWADView_nlfw_videoAssetId)) {
                // Required by VideoAdParams.isValid, which also copies it into an empty custom id.
                videoAdParams.setVideoAssetId(a.getString(R.styleable.NLFWADView_nlfw_videoAssetId));
            }

            // video location
            if (a.hasValue(R.styleable.NLFWADView_nlfw_videoLocation)) {
                videoAdParams.setLocation(a.getString(R.styleable.NLFWADView_nlfw_videoLocation));
            }

            // adVisible
            if (a.hasValue(R.styleable.NLFWADView_nlfw_adVisible)) {
                videoAdParams.setAdVisible(a.getBoolean(R.styleable.NLFWADView_nlfw_adVisible, false));
            }

            // auto play
            if (a.hasValue(R.styleable.NLFWADView_nlfw_autoPlay)) {
                // autoPlay and durationExact already default to true on a new object, so only a
                // false value here changes anything.
                videoAdParams.setAutoPlay(a.getBoolean(R.styleable.NLFWADView_nlfw_autoPlay, true));
            }

            // duration exact
            if (a.hasValue(R.styleable.NLFWADView_nlfw_durationExact)) {
                videoAdParams.setDurationExact(a.getBoolean(R.styleable.NLFWADView_nlfw_durationExact, true));
            }
            // Recycled only after the last attribute read, as in parseAdParams.
            a.recycle();
        }
        return videoAdParams;
    }
}
