/*
 * Builds the device and app description sent with tracking data. The constructor fills it once
 * from NLTrackerUtil lookups on the given Context, and chainable setters then add user and
 * subscription fields. Boolean flags are stored as the strings "true" or "false", so the inherited
 * getBoolean, which parses the string form, reads them back. String fields come back through
 * getString. Each setter overwrites any earlier value under the same key and returns this.
 */
package com.garlavo.android.tracking.core.param;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

public class NLTrackingGlobalParams extends NLTrackingBasicParams {

    /**
     * Every lookup result except the app name is stored even when it is null. _appName is skipped
     * when TextUtils.isEmpty reports null or zero length, so that key may be absent from the map.
     */
    public NLTrackingGlobalParams(final Context context){
        //put the base values to the params.
        put("_os", NLTrackerUtil.getOsVersion());
        put("_deviceType", NLTrackerUtil.getDeviceType());
        put("_clientID", NLTrackerUtil.getClientId(context));
        put("_carrierName", NLTrackerUtil.getPhoneProviderName(context));
        // _libVersion is a fixed literal and is not read from the context.
        put("_libVersion", "4.6.0");
        put("appVersion", NLTrackerUtil.getAppVersionName(context));
        put("appShortVersion", NLTrackerUtil.getAppVersioCode(context));
        put("appType", NLTrackerUtil.getAppType(context));
        String appName = NLTrackerUtil.getAppName(context);
        if(!TextUtils.isEmpty(appName)) {
            put("_appName", appName);
        }
    }

    /**
     * Copies the source's entries without any Context lookups, so the copy holds exactly the
     * source's keys, including ones added by setters. A null source gives an empty map, because
     * putAll skips null.
     */
    public NLTrackingGlobalParams(NLTrackingGlobalParams params) {
        putAll(params);
    }

    public NLTrackingGlobalParams setUserId(String userId){
        put("userId", userId);
        return this;
    }

    /**
     * Stores the enum's numeric code as a decimal string, e.g. ANDROID_TV becomes "143". A null
     * appType throws NullPointerException when getType is called.
     */
    public NLTrackingGlobalParams setAppType(AppType appType){
        put("appType", appType.getType());
        return this;
    }

    public NLTrackingGlobalParams setAppType(String appTypeCode){
        put("appType", appTypeCode);
        return this;
    }

    public NLTrackingGlobalParams setTrackUsername(String trackUsername){
        put("trackUsername", trackUsername);
        return this;
    }

    public NLTrackingGlobalParams setHasSubscription(boolean hasSubscription){
        put("hasSubscription", String.valueOf(hasSubscription));
        return this;
    }

    public NLTrackingGlobalParams setFreeTrail(boolean isFreeTrail){
        put("isFreeTrail", String.valueOf(isFreeTrail));
        return this;
    }

    public NLTrackingGlobalParams setIAP(boolean isIAP){
        put("isIAP", String.valueOf(isIAP));
        return this;
    }

    public NLTrackingGlobalParams setMvpdName(String mvpdName){
        put("mvpdName", mvpdName);
        return this;
    }


    public NLTrackingGlobalParams setVip(boolean isVip){
        put("isVip", String.valueOf(isVip));
        return this;
    }


    public String getUserId(){
        return getString("userId");
    }

    public String getAppType(){
        return getString("appType");
    }

    public String getTrackUsername(){
        return getString("trackUsername");
    }

    /**
     * Returns false when the key was never set, because Boolean.parseBoolean(null) is false. The
     * other boolean getters behave the same way.
     */
    public boolean hasSubscription(){
        return getBoolean("hasSubscription");
    }

    public boolean isFreeTrail(){
        return getBoolean("isFreeTrail");
    }

    public boolean isIAP(){
        return getBoolean("isIAP");
    }

    public String getMvpdName(){
        return getString("mvpdName");
    }

    public boolean isVip(){
        return getBoolean("isVip");
    }

    /**
     * Each constant carries the code that setAppType(AppType) writes. The codes are not
     * consecutive, e.g. ANDROID_TABLET is 13 and FIRE_TV is 142.
     */
    public enum AppType{
        ANDROID_PHONE(8),
        ANDROID_TABLET(13),
        KINDLE(14),
        @Deprecated
        GOOGLE_TV(138),
        FIRE_TV(142),
        ANDROID_TV(143);

        int type;

        AppType(int type){
            this.type=type;
        }

        public String getType(){
            return String.valueOf(type);
        }
    }
}
