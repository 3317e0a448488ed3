/*
 * Sets up the UAirship push SDK when this manager is created. Once the SDK is ready, it installs a
 * custom notification factory, applies the stored notification switches, and aligns location
 * updates with the resulting push state. Two switches in the notification settings file
 * (news/features and live events, both defaulting to true) decide whether push is on and which
 * setting tags are sent; AccessManager supplies the user tag. Landing-page and deep-link actions
 * get predicates that store the URL in ShareDataManager instead of running the action when the
 * situation code is 2.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.LocalizationKeys;
import com.garlavo.etn.push.CustomNotificationFactory;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.analytics.CustomEvent;
import com.urbanairship.push.PushManager;

import java.util.LinkedHashSet;

public class AirshipManager extends ApplicationManager{

    public static final String TAG="AirshipManager";

    public static AirshipManager getDefault(){
      return  (AirshipManager)ApplicationManager.ManagerRegistry.getManager("app.manager.airship");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        Log.d(TAG, "AirshipManager onCreate.");
        // Airship setup starts as soon as the manager is created by the application.
        configAirship();
    }

    private void configAirship(){
        // Take off
        UAirship.takeOff(getApplication(), new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                CustomNotificationFactory factory = new CustomNotificationFactory(getApplication());
                int notificationColor = ContextCompat.getColor(getApplication(),R.color.textColorPrimary);
                factory.setColor(notificationColor);
                factory.setSmallIconId(R.drawable.ic_notification);
                // The factory is given the primary text color and the notification icon before it
                // replaces the SDK's default factory.
                airship.getPushManager().setNotificationFactory(factory);
                enablePushNotification();
                // Runs after enablePushNotification, so location follows the push switch it applied.
                UAirship.shared().getLocationManager().setLocationUpdatesEnabled(airship.getPushManager().isPushEnabled());
                // Background location is also tied to the push state, and only this callback sets
                // it.
                UAirship.shared().getLocationManager().setBackgroundLocationAllowed(airship.getPushManager().isPushEnabled());
            }
        });
        setLandingPagePredicate();
        setDeeplinkPredicate();

    }

    public void enablePushNotification(){
        // Mode 0 is Context.MODE_PRIVATE. Because both switches default to true, a fresh install
        // starts with push enabled.
        SharedPreferences settings = getApplication().getSharedPreferences(LocalizationKeys.SHAREPREFERENCE_SETTING_FILENAME,
                0);
        boolean newsAndFeatures = settings.getBoolean(LocalizationKeys.SHAREPREFERENCE_SETTING_NEWS_KEY, true);// default open
        boolean isevents = settings.getBoolean(LocalizationKeys.SHAREPREFERENCE_SETTING_NLIVE_KEY, true);// default  open

		/**
		 * push(sound,vibrate,notification) is open when newsAndFeatures is open or isevents is open.
		 */
        boolean isOpen=false;
        // Push is turned off only when both switches are off. With news off and events on, push
        // stays on and the tags become N_LIVEEVENTS plus the user tag.
        if(newsAndFeatures||isevents){
            isOpen=true;
        } else {
            isOpen=false;
        }
        PushManager pm = UAirship.shared().getPushManager();
        pm.setSoundEnabled(isOpen);
        pm.setVibrateEnabled(isOpen);
        pm.setPushEnabled(isOpen);
        pm.setUserNotificationsEnabled(isOpen);
        // Location updates follow the same switch, but background location is left as the ready
        // callback set it.
        UAirship.shared().getLocationManager().setLocationUpdatesEnabled(isOpen);


        Log.d(TAG,"apid="+UAirship.shared().getPushManager().getChannelId());
        sendTagsToServer();

    }

    /**
     * AirShip Tags
     *
     * Notification setting tags: N_ALL, N_LIVEEVENTS
     * User tags: U_ANONYMOUS, U_REGISTERED, U_SUBSCRIBER
     */
    public synchronized void sendTagsToServer(){
        SharedPreferences settings = getApplication().getSharedPreferences(LocalizationKeys.SHAREPREFERENCE_SETTING_FILENAME,
                0);
        boolean newsAndFeatures = settings.getBoolean(LocalizationKeys.SHAREPREFERENCE_SETTING_NEWS_KEY, true);// default open
        boolean isevents = settings.getBoolean(LocalizationKeys.SHAREPREFERENCE_SETTING_NLIVE_KEY, true);// default open
        // LinkedHashSet keeps insertion order, so toString is stable, for example "[N_ALL,
        // N_LIVEEVENTS, U_REGISTERED]". The cache comparison below depends on that.
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        if(newsAndFeatures){

            tags.add("N_ALL");
        }
        if(isevents){
            tags.add("N_LIVEEVENTS");
        }

        // Exactly one user tag is added. Without a stored token the user is anonymous, whatever
        // the subscription or VIP state.
        if(AccessManager.NLAccess.hasStoredToken()){
            boolean hasSubScription = AccessManager.NLAccess.hasSubscription();
            boolean isVip = AccessManager.NLAccess.isVip();
            if(hasSubScription||isVip){
                tags.add("U_SUBSCRIBER");
            }else{
                tags.add("U_REGISTERED");
            }
        }else{
            tags.add("U_ANONYMOUS");
        }

        String lasttags=ShareDataManager.getDefault().getAirShipTags();
        // Tags are pushed to Airship only when the string form differs from the cached one.
        // Because a user tag is always added, the set is never empty.
        if(TextUtils.isEmpty(lasttags)||!lasttags.equals(tags.toString())) {
            UAirship.shared().getPushManager().setTags(tags);
            ShareDataManager.getDefault().setAirShipTags(tags.toString());
            Log.v(TAG,"airship tags : "+tags.toString());
        }
    }

    private ActionRegistry.Predicate rejectPushOpenedPredicate = new ActionRegistry.Predicate() {
        @Override
        public boolean apply(ActionArguments actionArguments) {
            boolean canToHome=true;
            // Situation code 2 stores the URL in ShareDataManager and returns false, rejecting the
            // action. Any other situation returns true, and the action runs normally.
            if (2 == actionArguments.getSituation()) {
                Uri lpURL = Uri.parse(actionArguments.getValue().getString());
                Logger.info(lpURL.toString());
                ShareDataManager.getDefault().saveLandingPage(lpURL.toString());
                canToHome=false;
            }
            return canToHome;
        }
    };

    public void setLandingPagePredicate() {
        Log.d(TAG, "setLandingPagePredicate()");
        ActionRegistry.Entry lp = UAirship.shared().getActionRegistry().getEntry("landing_page_action");
        lp.setPredicate(rejectPushOpenedPredicate);
    }

    private ActionRegistry.Predicate rejectdeeplinkPushOpenedPredicate = new ActionRegistry.Predicate() {
        @Override
        public boolean apply(ActionArguments actionArguments) {
            boolean canToHome=true;
            if (2 == actionArguments.getSituation()) {
                Uri lpURL = Uri.parse(actionArguments.getValue().getString());
                Logger.info(lpURL.toString());
                ShareDataManager.getDefault().saveDeeplink(lpURL.toString());
                canToHome=false;
            }
            return canToHome;
        }
    };

    private void setDeeplinkPredicate(){
        Log.d(TAG, "setDeeplinkPredicate()");
        ActionRegistry.Entry lp = UAirship.shared().getActionRegistry().getEntry("deep_link_action");
        lp.setPredicate(rejectdeeplinkPushOpenedPredicate);
    }


    public boolean isPushEnabled() {
        PushManager pushManager = UAirship.shared().getPushManager();
        return (pushManager != null && pushManager.isPushEnabled());
    }

    public void saveAlertSetting(String key,boolean isChecked){
        // Writes to the default preferences, not the notification settings file read by
        // enablePushNotification, so this alone does not change push state. commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean(key, isChecked).commit();
    }

    public boolean getAlertSetting(String key,boolean defValue){
        return PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean(key,defValue);
    }

    public String getChannelId(){
        return UAirship.shared().getPushManager().getChannelId();
    }

    /**
     * Airship custom event
     */
    public static void sendCustomEvent(String value){
        // The event carries only the given name, with no value or properties.
        CustomEvent customEvent = new CustomEvent.Builder(value).create();
        UAirship.shared().getAnalytics().addEvent(customEvent);
    }

}
