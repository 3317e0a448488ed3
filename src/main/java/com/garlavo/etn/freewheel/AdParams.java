/*
 * Mutable parameter bag for one display ad request, filled by AdParamsParser and read by
 * FWDisplayAdView.requestAd. Unset text fields stay null and unset numbers hold Integer.MIN_VALUE.
 * isValid rejects the request while any required field is still unset.
 */
package com.garlavo.etn.freewheel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdParams {

    private String serverUrl;
    private String profile;
    private String siteSectionId;
    private String customId;
    private String adUnit;
    private String compatibleDimensions;
    private String videoAssetId;

    private boolean acceptCompanion;

    /**
     * Integer.MIN_VALUE marks "not set", and isValid fails until the network id, width and height
     * get real values. Width and height have no global default, so they must come from layout
     * attributes or the setters.
     */
    private int networkId = Integer.MIN_VALUE;
    private int width = Integer.MIN_VALUE;
    private int height = Integer.MIN_VALUE;

    /**
     * Decides whether FWDisplayAdView shows its close button.
     */
    private boolean adVisible = false;

    /**
     * Extra key/value pairs added to the ad request; requestAd skips entries with an empty value.
     * Callers fill it through the map returned by getExtraParams.
     */
    private Map<String, String> extraParams = new HashMap<>();

    AdParams(String serverUrl, int networkId, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.networkId = networkId;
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

    public void setCompatibleDimensions(String compatibleDimensions) {
        this.compatibleDimensions = compatibleDimensions;
    }

    public String getCompatibleDimensions() {
        return compatibleDimensions;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    public boolean isAcceptCompanion() {
        return acceptCompanion;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setAdVisible(boolean show) {
        this.adVisible = show;
    }

    /**
     * Requires a non-empty server URL, profile, site section and custom id, plus real network id,
     * width and height. When adUnit is empty, it is set to customId as a side effect. customId is
     * already known to be non-empty at that point, so that branch never fails. Example: adUnit ""
     * and customId "top" leaves adUnit "top" and returns true if the rest is set.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(serverUrl) ||
                TextUtils.isEmpty(profile) ||
                TextUtils.isEmpty(siteSectionId) ||
                TextUtils.isEmpty(customId) ||
                (TextUtils.isEmpty(adUnit) && (adUnit = customId) == null) ||
                networkId == Integer.MIN_VALUE ||
                width == Integer.MIN_VALUE ||
                height == Integer.MIN_VALUE);
    }

}
