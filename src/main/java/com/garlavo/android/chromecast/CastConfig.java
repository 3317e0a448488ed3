/*
 * Holds the Cast settings as a serializable object whose constructor fills in fixed defaults, and
 * turns them into a companion-library CastConfiguration through createCastConfiguration. Only four
 * fields have setters, so the rest keep the values set in the constructor. createCastConfiguration
 * copies a subset of the flags onto a CastConfigBuilder. The builder's buildConfiguration runs the
 * base build step and returns a BuiltCastConfig, which can then take a target activity through
 * setTargetActivity.
 */
package com.garlavo.android.chromecast;

import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.garlavo.android.chromecast.b.CastLog;

import java.io.Serializable;
import java.util.Locale;

/**
 * 配置
 */
public class CastConfig implements Serializable {
    private static final long serialVersionUID = -1122664630434530267L;
    private static final String LOG_TAG = CastLog.buildTag(CastConfig.class);
    /**
     * The receiver application id, passed straight to the builder; it is final, so it is fixed for
     * each instance.
     */
    private final String appId;
    private boolean enableChromeCast;
    private boolean enableNotification;
    private boolean enableLockScreen;
    private boolean enableDebugging;
    private boolean enableWifiReconnect;
    private boolean enableCaptionsPreference;
    private boolean stopOnDisconnect;
    private boolean reconnectIfPossible;
    private double volumeIncrement;
    /**
     * Final and set only by the constructor; createCastConfiguration does not pass it to the
     * builder.
     */
    private final boolean supportQueue;
    private boolean castControllerImmersive;
    @Deprecated
    private String showCaseViewTitle;
    private int forwardStep;
    private boolean enableCastUi;

    public CastConfig(String appId, boolean supportQueue) {
        this.appId = appId;
        enableChromeCast = true;
        enableNotification = true;
        enableLockScreen = true;
        enableDebugging = false;
        enableWifiReconnect = true;
        enableCaptionsPreference = true;
        stopOnDisconnect = false;
        reconnectIfPossible = true;
        volumeIncrement = 0.05d;
        this.supportQueue = supportQueue;
        forwardStep = 10;
        castControllerImmersive = true;
        enableCastUi = true;

        // Logged after every assignment so that the printed toString shows the defaults;
        // showCaseViewTitle is still null at this point.
        CastLog.logInfo(LOG_TAG, "NLCastConfiguration create instance. set default value: "+this);
    }

    public String getShowCaseViewTitle() {
        return showCaseViewTitle;
    }

    public void setShowCaseViewTitle(String showCaseViewTitle) {
        this.showCaseViewTitle = showCaseViewTitle;
    }

    public boolean isSupportQueue() {
        return supportQueue;
    }

    public boolean isEnableChromeCast() {
        return enableChromeCast;
    }

    public void setEnableChromeCast(boolean enableChromeCast) {
        this.enableChromeCast = enableChromeCast;
    }

    public double getVolumeIncrement(){
        return volumeIncrement;
    }

    public boolean isEnableNotification(){
        return enableNotification;
    }

    public boolean isEnableLockScreen(){
        return enableLockScreen;
    }

    public boolean isEnableDebugging() {
        return enableDebugging;
    }

    public void setEnableDebugging(boolean enableDebugging) {
        this.enableDebugging = enableDebugging;
    }

    public boolean isStopOnDisconnect(){
        return stopOnDisconnect;
    }

    public String getAppId(){
        return appId;
    }

    public boolean isReconnectIfPossible(){
        return reconnectIfPossible;
    }

    public boolean isEnableWifiReconnect(){
        return enableWifiReconnect;
    }

    public boolean isEnableCaptionsPreference(){
        return enableCaptionsPreference;
    }

    public int getForwardStep() {
        return forwardStep;
    }

    public boolean isCastControllerImmersive() {
        return castControllerImmersive;
    }

    public void setCastControllerImmersive(boolean castControllerImmersive) {
        this.castControllerImmersive = castControllerImmersive;
    }

    public boolean isEnableCastUi() {
        return enableCastUi;
    }

    /**
     * Makes a new builder on each call, so later setter changes show up in the next result but not
     * in ones already built. The launch options get false and the device's current default locale.
     * The numeric policy and notification action values go to the library as given. Each of the
     * five optional features is switched on only when its flag is true, and a false flag makes no
     * call. Of the fields, only appId, castControllerImmersive, forwardStep and those five flags
     * reach the builder.
     */
    public BuiltCastConfig createCastConfiguration(){
        CastConfigBuilder builder = new CastConfigBuilder(getAppId());
        builder.setCastControllerImmersive(isCastControllerImmersive());
        builder.setLaunchOptions(false, Locale.getDefault());
        builder.setNextPrevVisibilityPolicy(2);
        builder.addNotificationAction(1, true);
        builder.addNotificationAction(4, true);
        builder.setForwardStep(getForwardStep());
        if(isReconnectIfPossible())
            builder.enableAutoReconnect();
        if(isEnableLockScreen())
            builder.enableLockScreen();
        if(isEnableNotification())
            builder.enableNotification();
        if(isEnableWifiReconnect())
            builder.enableWifiReconnection();
        if(isEnableDebugging())
            builder.enableDebug();

        return builder.buildConfiguration();
    }

    @Override
    public String toString() {
        return "NLCastConfiguration{" +
                "appId='" + appId + '\'' +
                ", isSupportQueue=" + supportQueue +
                ", enableChromeCast=" + enableChromeCast +
                ", enableNotification=" + enableNotification +
                ", enableLockScreen=" + enableLockScreen +
                ", enableDebugging=" + enableDebugging +
                ", enableWifiReconnect=" + enableWifiReconnect +
                ", enableCaptionsPreference=" + enableCaptionsPreference +
                ", stopOnDisconnect=" + stopOnDisconnect +
                ", reconnectIfPossible=" + reconnectIfPossible +
                ", volumeIncrement=" + volumeIncrement +
                ", castControllerImmersive=" + castControllerImmersive +
                ", forwardStep=" + forwardStep +
                ", showCaseViewTitle='" + showCaseViewTitle + '\'' +
                '}';
    }

    /**
     * Builder subclass whose build and buildConfiguration both yield a BuiltCastConfig, so callers
     * get the subclass that lets the target activity be set.
     */
    public static class CastConfigBuilder extends CastConfiguration.Builder {
        public CastConfigBuilder(String applicationId){
            super(applicationId);
        }

        @Override
        public CastConfiguration build(){
            // Delegating here does not recurse, because buildConfiguration calls the base class
            // build through super, not this override.
            return buildConfiguration();
        }

        public BuiltCastConfig buildConfiguration(){
            // The result of the base build is discarded; only its effects on this builder take
            // place before the same builder is wrapped in a new BuiltCastConfig.
            super.build();
            return new BuiltCastConfig(this);
        }
    }

    /**
     * CastConfiguration subclass that exposes a setter for the inherited target activity field
     * after construction.
     */
    public static class BuiltCastConfig extends CastConfiguration {

        public BuiltCastConfig(CastConfiguration.Builder builder) {
            super(builder);
        }

        public void setTargetActivity(Class<?> cls){
            // The class goes through Utils.assertNotNull with the label targetActivity before it
            // is stored in the inherited field.
            this.mTargetActivity = Utils.assertNotNull(cls, "targetActivity");
        }
    }
}
