/*
 * Mutable parameter set for a video ad request, built by AdParamsParser or
 * AdConfig.createVideoAdParams and held by FWVideoAdView. Unset strings are null, networkId uses
 * Integer.MIN_VALUE, and the two extra ids use 0 to mean "not set". isValid checks the required
 * fields, and mergeFrom overlays another instance using those same markers.
 */
package com.garlavo.etn.freewheel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoAdParams {
    private String serverUrl;
    private String profile;
    private String siteSectionId;
    private String videoAssetId;
    private String customId;
    private String location;

    /**
     * Both default to true, and mergeFrom can only turn them off, never back on.
     */
    private boolean autoPlay = true;
    private boolean durationExact = true;
    /**
     * 0 means unset, both here and in mergeFrom.
     */
    private int videoAssetNetworkId = 0;
    private int videoFallbackId = 0;
    private int networkId = Integer.MIN_VALUE;
    private boolean adVisible = false;

    private Map<String, String> extraParams = new HashMap<>();

    /**
     * Used by the parser, which then sets the site section, asset id and other fields from
     * attributes.
     */
    VideoAdParams(String serverUrl, int networkId, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.networkId = networkId;
    }

    /**
     * Used by AdConfig.createVideoAdParams to add a site section and asset id to the global
     * settings.
     */
    VideoAdParams(String serverUrl, int networkId, String profile, String siteSectionId, String videoAssetId) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.siteSectionId = siteSectionId;
        this.videoAssetId = videoAssetId;
        this.networkId = networkId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setDurationExact(boolean isDurationExact) {
        durationExact = isDurationExact;
    }

    public boolean isDurationExact() {
        return durationExact;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setVideoFallbackId(int videoFallbackId) {
        this.videoFallbackId = videoFallbackId;
    }

    public int getVideoFallbackId() {
        return videoFallbackId;
    }

    public void setVideoAssetNetworkId(int videoAssetNetworkId) {
        this.videoAssetNetworkId = videoAssetNetworkId;
    }

    public int getVideoAssetNetworkId() {
        return videoAssetNetworkId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }

    public void setVideoAssetId(String videoAssetId) {
        this.videoAssetId = videoAssetId;
    }

    public String getVideoAssetId() {
        return videoAssetId;
    }

    public void setSiteSectionId(String siteSectionId) {
        this.siteSectionId = siteSectionId;
    }

    public String getSiteSectionId() {
        return siteSectionId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setAdVisible(boolean show) {
        this.adVisible = show;
    }

    /**
     * Requires a non-empty server URL, profile, site section and video asset id, and a network id
     * other than Integer.MIN_VALUE. An empty customId is replaced by videoAssetId as a side
     * effect. That id was already checked as non-empty, so this fallback never fails. Example:
     * customId null and videoAssetId "v1" leaves customId "v1".
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(serverUrl) ||
                TextUtils.isEmpty(profile) ||
                TextUtils.isEmpty(siteSectionId) ||
                TextUtils.isEmpty(videoAssetId) ||
                (TextUtils.isEmpty(customId) && (customId = videoAssetId) == null) ||
                networkId == Integer.MIN_VALUE);
    }

    /**
     * Copies from merge only the values that are set: non-empty strings, a network id other than
     * Integer.MIN_VALUE and extra ids other than 0. adVisible and extraParams are not copied.
     * Example: merging an object that has only profile "p2" and autoPlay false changes just
     * profile and autoPlay.
     */
    public void mergeFrom(VideoAdParams merge) {
        String serverUrl = merge.getServerUrl();
        String profile = merge.getProfile();
        String siteSectionId = merge.getSiteSectionId();
        String videoAssetId = merge.getVideoAssetId();
        String customId = merge.getCustomId();
        String location = merge.getLocation();

        int networkId = merge.getNetworkId();
        int videoAssetNetworkId= merge.getVideoAssetNetworkId();
        int videoFallBackId = merge.getVideoFallbackId();

        boolean isAutoPlay = merge.isAutoPlay();
        boolean isDurationExact = merge.isDurationExact();

        if(!TextUtils.isEmpty(serverUrl)){
            this.serverUrl = serverUrl;
        }
        if(!TextUtils.isEmpty(profile)){
            this.profile = profile;
        }
        if(!TextUtils.isEmpty(siteSectionId)){
            this.siteSectionId = siteSectionId;
        }
        if(!TextUtils.isEmpty(videoAssetId)){
            this.videoAssetId = videoAssetId;
        }
        if(!TextUtils.isEmpty(location)){
            this.location = location;
        }
        if(!TextUtils.isEmpty(customId)){
            this.customId = customId;
        }
        if(networkId != Integer.MIN_VALUE){
            this.networkId = networkId;
        }
        if(videoAssetNetworkId != 0){
            this.videoAssetNetworkId = videoAssetNetworkId;
        }
        if(videoFallBackId != 0){
            this.videoFallbackId = videoFallBackId;
        }
        // Only a false flag is copied, because true is the default and looks the same as an unset
        // value.
        if(!isAutoPlay){
            this.autoPlay = isAutoPlay;
        }
        if(!isDurationExact){
            this.durationExact = isDurationExact;
        }
    }
}
