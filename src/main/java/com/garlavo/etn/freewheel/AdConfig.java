/*
 * Holds process-wide ad server settings in static fields. AdParamsParser and createVideoAdParams
 * copy these values when they build parameter objects, so configure must run before ad views are
 * created if it is to affect them.
 */
package com.garlavo.etn.freewheel;

import android.text.TextUtils;

public class AdConfig {
    private static String serverUrl;
    private static String profile;
    private static int networkId = Integer.MIN_VALUE;
    /**
     * Each argument is applied only when it is non-empty or not Integer.MIN_VALUE, so a later call
     * can change one setting and leave the others as they are.
     */
    public static void configure(String serverUrl, String profile, int networkId){
        if(!TextUtils.isEmpty(serverUrl)){
            AdConfig.serverUrl = serverUrl;
        }
        if(!TextUtils.isEmpty(profile)){
            AdConfig.profile = profile;
        }
        if(networkId != Integer.MIN_VALUE){
            AdConfig.networkId = networkId;
        }
    }

    public static VideoAdParams createVideoAdParams(String siteSectionId, String videoAssetId) {
        VideoAdParams videoAdParams = new VideoAdParams(serverUrl, networkId, profile, siteSectionId, videoAssetId);
        return videoAdParams;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getProfile() {
        return profile;
    }

    public static int getNetworkId() {
        return networkId;
    }

}
