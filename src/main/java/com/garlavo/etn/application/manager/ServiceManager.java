/*
 * Links and unlinks this device to a user account, registers new accounts, binds store purchases,
 * and keeps login and subscription state in default shared preferences. Multi-step flows run in
 * AsyncTask subclasses. Their doInBackground chains blocking calls through executeSync, and their
 * onPostExecute saves state and then invokes the caller's callback. One-shot requests go through
 * execute, which adapts the Volley listener to ResponseCallback. After a successful link, a
 * main-thread Handler polls the session check at a configured interval until unlink, a new link or
 * a logged-out answer stops it. State changes are announced by application broadcasts and pushed
 * to the tracking globals.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingGlobalParams;
import com.garlavo.android.tracking.ga.GATracker;
import com.garlavo.app.core.misc.ResponseCallback2;
import com.garlavo.common.net.NetworkClient;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.bean.EtnSubscribe;
import com.garlavo.etn.bean.RegisterData;
import com.garlavo.etn.request.BindRequest;
import com.garlavo.etn.request.DeviceLinkRequest;
import com.garlavo.etn.request.FBTokenRequest;
import com.garlavo.etn.request.NLServiceRequest;
import com.garlavo.etn.request.SubscribeRequest;
import com.garlavo.etn.response.AccountResponse;
import com.garlavo.etn.response.BindResponse;
import com.garlavo.etn.response.DeviceLinkCallback;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.etn.response.DeviceUnlinkCallback;
import com.garlavo.etn.response.GetFBTokenCallback;
import com.garlavo.etn.response.RegisterCallback;
import com.garlavo.etn.response.ResponseCallback;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.iab.util.Purchase;
import com.garlavo.services.ParserConfigs;
import com.garlavo.services.Response;
import com.garlavo.services.request.DeviceUnlinkRequest;
import com.garlavo.services.request.EndSessionRequest;
import com.garlavo.services.request.PurchaseRequest;
import com.garlavo.services.request.RegistrationRequest;
import com.garlavo.services.request.ResetPasswordRequest;
import com.garlavo.services.request.SessionCheckRequest;
import com.garlavo.services.request.SocialLinkRequest;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.response.NLSRegistrationResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.services.response.NLSSocialLinkResponse;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Obtained through getDefault. onCreate must run before any session-poll start, because it creates
 * the handler that the ticks are posted to.
 */
public class ServiceManager extends ApplicationManager {
    /**
     * Bound to the main looper in onCreate, so poll ticks and session-check dispatch start on the
     * UI thread. It stays null until then, which is why stopSessionPoll checks it.
     */
    private Handler handler;
    /**
     * At most one task of each kind is kept. Starting a new one cancels the previous one, and
     * AsyncTask then skips the cancelled task's onPostExecute, so only the newest result reaches a
     * callback.
     */
    private RegisterTask registerTask;
    private DeviceLinkTask deviceLinkTask;
    private DeviceUnLinkTask deviceUnLinkTask;
    /**
     * Poll period in whole seconds as a string, reread from configuration on each
     * startSessionPoll; an empty value means one check with no repeat.
     */
    private String sessionInterval;
    /**
     * Last successful link, held in memory only. isLinking reports whether it is set, and unlink
     * or a logged-out session check clears it.
     */
    private DeviceLinkResponse deviceLinkResponse;
    /**
     * Message code for poll ticks; removing pending messages with this code is how stopSessionPoll
     * breaks the chain.
     */
    private final int CHECK_SESSION_POLL_MESSAGE = 9;

    /**
     * Looks the instance up in the manager registry under its service key and casts it, so any
     * other type registered under that key would throw ClassCastException.
     */
    public static ServiceManager getDefault() {
        return (ServiceManager) ManagerRegistry.getManager("app.manager.service");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // Each tick runs one async session check and, if an interval is set, schedules the next
        // tick interval*1000 ms later; for example "30" gives 30000 ms. The interval must parse as
        // an int, or parseInt throws here on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CHECK_SESSION_POLL_MESSAGE) {
                    checkSessionPoll();
                    if (!TextUtils.isEmpty(sessionInterval)) {
                        handler.sendEmptyMessageDelayed(CHECK_SESSION_POLL_MESSAGE, Integer.parseInt(sessionInterval) * 1000);
                    }
                }
            }
        };
    }

    /**
     * Cancels any running registration so only one finishes, then runs the register, link and
     * subscription chain off the main thread. Results come back through callback on the main
     * thread.
     */
    public void register(RegisterData data, RegisterCallback callback) {
        if (registerTask != null) {
            registerTask.cancel(true);
        }
        registerTask = new RegisterTask(data, callback);
        registerTask.execute();
    }
    /**
     * Sent asynchronously through execute, so listener must be non-null: the wrapper calls it
     * without a check.
     */
    public  void getFBToken(GetFBTokenCallback listener){
        FBTokenRequest request = new FBTokenRequest();
        execute(request, listener);
    }

    /**
     * Receipt-based link: the task sends the receipt, signature, auto-renew setting and payment
     * type. A success also fires the receipt login broadcast, because the task's isReceiptLogin
     * flag is passed on to deviceLinkSuccess.
     */
    public void deviceLinkByReceipt(String receipt, String signature, PurchaseRequest.AutoRenewSetting autoRenewSetting, PurchaseRequest.PaymentType paymentType, DeviceLinkCallback callback) {
        if (deviceLinkTask != null) {
            deviceLinkTask.cancel(true);
        }
        deviceLinkTask = new DeviceLinkTask(receipt, signature, autoRenewSetting, paymentType, callback);
        deviceLinkTask.execute();
    }

    /**
     * Username and password link; on success the response's token is saved to preferences.
     */
    public void deviceLink(String username, String password, DeviceLinkCallback callback) {
        if (deviceLinkTask != null) {
            deviceLinkTask.cancel(true);
        }
        deviceLinkTask = new DeviceLinkTask(username, password, callback);
        deviceLinkTask.execute();
    }

    /**
     * Runs a social link with the same credentials first, and the device link only follows if that
     * succeeds.
     */
    public void deviceLink(String username, String password, DeviceLinkCallback callback, boolean fbLink) {
        if (deviceLinkTask != null) {
            deviceLinkTask.cancel(true);
        }
        deviceLinkTask = new DeviceLinkTask(username, password, callback, true);
        deviceLinkTask.execute();
    }

    /**
     * Token link: on success the stored token is left as is, because deviceLinkSuccess gets
     * isTokenLink true.
     */
    public void deviceLink(String token, DeviceLinkCallback callback) {
        if (deviceLinkTask != null) {
            deviceLinkTask.cancel(true);
        }
        deviceLinkTask = new DeviceLinkTask(token, callback);
        deviceLinkTask.execute();
    }

    /**
     * Blocking counterpart of the receipt task, run on the caller's thread with the GOOGLEPLAY
     * payment type. The listener hears the link response before the subscription result. The
     * subscription lookup runs whenever a link response arrived, even a failed one. A null link
     * response, from a timeout or error in executeSync, skips the lookup and reports
     * DEVICE_LINK_ERROR.
     */
    public void receiptLinkFlow(String receipt, String signature, DeviceLinkCallback listener) {
        DeviceLinkRequest deviceLinkRequest = new DeviceLinkRequest(getApplication(), PurchaseRequest.PaymentType.GOOGLEPLAY, receipt, signature);
        DeviceLinkResponse deviceLinkResponse = executeSync(deviceLinkRequest);
        if (deviceLinkResponse != null) {
            if (deviceLinkResponse.isSuccess()) {
                deviceLinkSuccess(deviceLinkResponse, false);
            }
            if (listener != null) {
                listener.onDeviceLinkResponse(deviceLinkResponse);
            }

            SubscribeRequest subRequest = new SubscribeRequest();
            SubscribeResponse subResponse = executeSync(subRequest);
            if (subResponse != null) {
                saveSubscriptionData(subResponse);

                if (listener != null) {
                    listener.onSubscribeResponse(subResponse);
                }
            } else {
                if (listener != null) {
                    listener.onConnectionError(DeviceLinkCallback.DeviceLinkError.SUBSCRIBE_ERROR);
                }
            }
        } else {
            if (listener != null) {
                listener.onConnectionError(DeviceLinkCallback.DeviceLinkError.DEVICE_LINK_ERROR);
            }
        }
    }

    /**
     * Same sequence as receiptLinkFlow but links by token, so a success keeps the token already
     * stored instead of saving the response's token.
     */
    public void tokenLinkFlow(String token, DeviceLinkCallback listener) {
        DeviceLinkRequest deviceLinkRequest = new DeviceLinkRequest(token);
        DeviceLinkResponse deviceLinkResponse = executeSync(deviceLinkRequest);
        if (deviceLinkResponse != null) {
            if (deviceLinkResponse.isSuccess()) {
                deviceLinkSuccess(deviceLinkResponse, true);
            }
            if (listener != null) {
                listener.onDeviceLinkResponse(deviceLinkResponse);
            }
            SubscribeRequest subRequest = new SubscribeRequest();
            SubscribeResponse subResponse = executeSync(subRequest);
            if (subResponse != null) {
                saveSubscriptionData(subResponse);

                if (listener != null) {
                    listener.onSubscribeResponse(subResponse);
                }
            } else {
                if (listener != null) {
                    listener.onConnectionError(DeviceLinkCallback.DeviceLinkError.SUBSCRIBE_ERROR);
                }
            }
        } else {
            if (listener != null) {
                listener.onConnectionError(DeviceLinkCallback.DeviceLinkError.DEVICE_LINK_ERROR);
            }
        }
    }


    /**
     * Order matters. The old poll is stopped before the new one starts, so two tick chains never
     * overlap. State is saved before the login broadcast goes out, and tracking is refreshed last.
     * The track username doubles as the Google Analytics id.
     */
    public void deviceLinkSuccess(DeviceLinkResponse deviceLinkResponse, boolean isTokenLink) {
        stopSessionPoll();
        this.deviceLinkResponse = deviceLinkResponse;
        saveDeviceLinkSuccess(deviceLinkResponse, isTokenLink);
        startSessionPoll();
        sendLoginStateChangedBroadcast("action_login_success");
        refreshTracking(true, deviceLinkResponse, deviceLinkResponse.getTrackUsername());
    }
    /**
     * Same sequence as the two-argument form, plus a second broadcast for receipt logins;
     * DeviceLinkTask passes its isReceiptLogin flag as the third argument.
     */
    public void deviceLinkSuccess(DeviceLinkResponse deviceLinkResponse, boolean isTokenLink, boolean isFromReceiptBindForFreeTrialUser) {
        stopSessionPoll();
        this.deviceLinkResponse = deviceLinkResponse;
        saveDeviceLinkSuccess(deviceLinkResponse, isTokenLink);
        startSessionPoll();
        sendLoginStateChangedBroadcast("action_login_success");
        if (isFromReceiptBindForFreeTrialUser) {
            sendLoginStateChangedBroadcast("action_receipt_login_success");
        }
        refreshTracking(true, this.deviceLinkResponse, deviceLinkResponse.getTrackUsername());
    }
    /**
     * Sets or removes the tracking globals, then asks AirshipManager to resend tags so they
     * reflect the new login state.
     */
    private void refreshTracking(boolean isAuthenciate,NLSDeviceLinkResponse deviceLinkResponse, String googleAnalyticsTrackingId) {
        updateNLTrackingAccountInfo(isAuthenciate,deviceLinkResponse, googleAnalyticsTrackingId);
        AirshipManager.getDefault().sendTagsToServer();
    }

    /**
     * Token-based links skip the token write, so the stored token is not replaced; every other
     * field is written on each call. ShareDataManager gets the username too, keeping it in step
     * with preferences. Each write is a separate asynchronous apply.
     */
    private void saveDeviceLinkSuccess(DeviceLinkResponse deviceLinkResponse, boolean isTokenLink) {
        if (!isTokenLink) {
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                    putString("devicelinking_token", deviceLinkResponse.getToken()).apply();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                putString("devicelinking_username", deviceLinkResponse.getUsername()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                putString("devicelinking_firstname", deviceLinkResponse.getFirstName()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_ever_login", true).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_is_vip", deviceLinkResponse.isVIP()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_freetrial", deviceLinkResponse.isHasFreeTrial()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_subscription", deviceLinkResponse.isHasSubscription()).apply();
        ShareDataManager.NLShareData.setUsername(deviceLinkResponse.getUsername());
    }

    /**
     * Worked cases for the choice below: [MONTHLY, WEEKLY] stores WEEKLY, while [MONTHLY, ANNUAL,
     * WEEKLY] stops at ANNUAL. A null or empty list skips the loop and keeps the empty-string
     * defaults.
     */
    public void saveSubscriptionData(SubscribeResponse subscribeResponse) {
        EtnSubscribe etnSubscribe;
        String name = "";
        String sku = "";
        String nextbilldate = "";
        String exttype = "";
        if (subscribeResponse != null && subscribeResponse.getSubs() != null && subscribeResponse.getSubs().size() > 0) {
            // Only ever set to true here; cleanAccountInfo is what resets it to false, so an empty
            // list leaves the earlier value in place.
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_subscriptions", true).apply();

            etnSubscribe = null;
            for (EtnSubscribe itemResponse : subscribeResponse.getSubs()) {
                // prefer the ANNUAL subscription, otherwise use the last one
                if (itemResponse.getSku().equals("ANNUAL")) {
                    etnSubscribe = itemResponse;
                    break;
                }
                etnSubscribe = itemResponse;
            }

            if (etnSubscribe != null) {
                name = etnSubscribe.getName();
                sku = etnSubscribe.getSku();
                nextbilldate = etnSubscribe.getNextBillDate();
                exttype = etnSubscribe.getExtType();
            }
        }
        // Written on every call, so an empty or null result clears the previously stored
        // subscription fields.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("key_subscribe_response_name",
                name).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("key_subscribe_response_sku",
                sku).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("key_subscribe_response_nextbilldate",
                nextbilldate).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("key_subscribe_ext_type",
                exttype).apply();
        // Tags and the subscription broadcast are sent even when nothing was found, so listeners
        // also hear of a lost subscription.
        AirshipManager.getDefault().sendTagsToServer();
        sendSubscriptionChangedBroadcast();
    }

    /**
     * Cancels any pending unlink and starts a new one; the stored token decides between a
     * token-based and an application-based unlink request.
     */
    public void deviceUnLink(DeviceUnlinkCallback callback) {
        if (deviceUnLinkTask != null) {
            deviceUnLinkTask.cancel(true);
        }
        deviceUnLinkTask = new DeviceUnLinkTask(callback);
        deviceUnLinkTask.execute();
    }

    /**
     * Clears Facebook and account data, which also sends the logout broadcast, then stops polling
     * and resets tracking with an empty analytics id.
     */
    private void deviceUnlinkSuccess() {
        ShareDataManager.NLShareData.cleanFBAccountInfo();
        cleanAccountInfo();
        stopSessionPoll();
        refreshTracking(false,null, "");
    }

    /**
     * When isAuthenciate is true, deviceLinkResponse must be non-null. hasSubscription is tracked
     * as subscription or VIP, so a VIP without a subscription counts as true. The GA tracker is
     * looked up by key and cast, and its fields are set only if it holds a Google Tracker: uid and
     * cd10 get the id passed in, and cd1 gets the user type.
     */
    private void updateNLTrackingAccountInfo(boolean isAuthenciate,NLSDeviceLinkResponse deviceLinkResponse, String googleAnalyticsTrackingId) {
        NLTrackingGlobalParams nlTrackingGlobalParams = NLTracking.getInstance().getGlobalParams();
        if(isAuthenciate){
            nlTrackingGlobalParams.setUserId(deviceLinkResponse.getUsername());
            nlTrackingGlobalParams.setTrackUsername(deviceLinkResponse.getTrackUsername());

            nlTrackingGlobalParams.setHasSubscription(deviceLinkResponse.isHasSubscription()||deviceLinkResponse.isVIP());
            nlTrackingGlobalParams.setVip(deviceLinkResponse.isVIP());
        }else{
            nlTrackingGlobalParams.remove("userId");
            nlTrackingGlobalParams.remove("trackUsername");

            nlTrackingGlobalParams.remove("hasSubscription");
            nlTrackingGlobalParams.remove("isVip");
        }
        GATracker nlgaTracker = (GATracker) NLTracking.getInstance().getTracker("nl.lib.tracker.ga");
        Tracker googleTracker = nlgaTracker.getTracker();
        if(googleTracker!=null){
            googleTracker.set("&uid", googleAnalyticsTrackingId);
            googleTracker.set("&cd1", getUserType());
            googleTracker.set("&cd10", googleAnalyticsTrackingId);
        }
    }

    /**
     * Checks in priority order: free trial first, then subscription or local access, then a
     * non-empty username. A trial user who also has a subscription is reported as trialsubscriber,
     * and no match leaves anonymous.
     */
    public String getUserType(){
        String userType = "anonymous";
        if(AccessManager.NLAccess.hasFreeTrial()){
            userType = "trialsubscriber";
        }else if (AccessManager.NLAccess.hasSubScription() || AccessManager.NLAccess.hasLocalAccess()) {
            userType = "subscriber";
        }else if (!TextUtils.isEmpty(AccessManager.NLAccess.getUserName())){
            userType = "member";
        }
        return userType;
    }

    /**
     * The in-memory response is dropped first, so isLinking is already false when the logout
     * broadcast arrives. Putting null removes each string key, and the four flags are set false,
     * including key_has_subscriptions. key_ever_login and the stored subscription detail strings
     * are kept.
     */
    private void cleanAccountInfo() {
        this.deviceLinkResponse = null;
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                putString("devicelinking_token", null).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                putString("devicelinking_username", null).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                putString("devicelinking_firstname", null).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_is_vip", false).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_freetrial", false).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_subscription", false).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("key_has_subscriptions", false).apply();
        sendLoginStateChangedBroadcast("action_logout_success");
    }

    /**
     * Broadcasts a bare intent with the given action and no extras.
     */
    private void sendLoginStateChangedBroadcast(String broadcastName) {
        Intent intent = new Intent(broadcastName);
        getApplication().sendBroadcast(intent);
    }

    /**
     * Sent at the end of every saveSubscriptionData call; the intent has no extras.
     */
    private void sendSubscriptionChangedBroadcast() {
        Intent intent = new Intent("com.example.streamapp.Subscription_Changed");
        getApplication().sendBroadcast(intent);

    }

    /**
     * Binds each purchase from IABManager in turn, each as its own async request whose result goes
     * to BindResponseCallBack; a null or empty list does nothing.
     */
    public void checkReceiptAndBindDevice() {
        List<Purchase> purchases = IABManager.getDefault().getPurchasedList();
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                bindDevice(purchase);
            }
        }
    }

    /**
     * Blocks on the caller's thread and returns null on failure or timeout. A null purchase still
     * sends a request, with only the pay type and device flag set.
     */
    public BindResponse bindDeviceSync(Purchase purchase) {
        BindRequest request = new BindRequest();
        request.setPayType("googleplay");
        if (purchase != null) {
            request.setGoogleplaysignature(purchase.getSignature());
            request.setGoogleplayautorenew(purchase.isAutoRenewing());
            request.setReceipt(purchase.getOriginalJson());
            request.setSku(purchase.getSku());
        }
        request.setDevice(true);
        BindResponse result = (BindResponse) executeSync(request);
        return result;
    }

    /**
     * Async counterpart of bindDeviceSync with the same request fields. The response goes to
     * BindResponseCallBack, which may start a new device link.
     */
    public void bindDevice(Purchase purchase) {
        BindRequest request = new BindRequest();
        request.setPayType("googleplay");
        if (purchase != null) {
            request.setGoogleplaysignature(purchase.getSignature());
            request.setGoogleplayautorenew(purchase.isAutoRenewing());
            request.setReceipt(purchase.getOriginalJson());
            request.setSku(purchase.getSku());
        }
        request.setDevice(true);
        execute(request, new BindResponseCallBack(purchase));
    }

    /**
     * Posts the first tick at once, so a session check runs immediately. Call only after onCreate,
     * since handler is created there.
     */
    public void startSessionPoll() {
        sessionInterval = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.service.interval", "sessionPoll");
        handler.sendEmptyMessage(CHECK_SESSION_POLL_MESSAGE);
    }

    /**
     * Asynchronous, so the main-thread tick does not block; the result goes to
     * sessionCheckCallback.
     */
    private void checkSessionPoll() {
        SessionCheckRequest request = new SessionCheckRequest();
        execute(request, sessionCheckCallback);
    }


    /**
     * Drops pending ticks only; a check already sent still reaches sessionCheckCallback.
     */
    public void stopSessionPoll() {
        if (handler != null) {
            handler.removeMessages(CHECK_SESSION_POLL_MESSAGE);
        }
    }

    /**
     * Asynchronous; callback must be non-null, and a lost connection arrives as
     * onNoConnectionError with the localized message.
     */
    public void resetPassword(String email, ResponseCallback<NLSResetPasswordResponse> callback) {
        ResetPasswordRequest request = new ResetPasswordRequest(email);
        execute(request, callback);
    }


    /**
     * Holds one link attempt, and the constructor that ran decides the request. isReceiptLogin
     * selects the receipt request; otherwise isTokenLink selects the token request; otherwise
     * username and password are sent.
     */
    private class DeviceLinkTask extends AsyncTask<String, Integer, AccountResponse> {
        DeviceLinkCallback callback;
        String username;
        String password;
        String token;
        String receipt;
        String signature;
        PurchaseRequest.AutoRenewSetting autoRenewSetting;
        PurchaseRequest.PaymentType paymentType;

        /**
         * Also forwarded to deviceLinkSuccess, where it triggers the receipt login broadcast.
         */
        boolean isReceiptLogin;
        boolean isTokenLink;
        /**
         * When set, a social link with the same credentials must succeed before the device link is
         * tried.
         */
        private boolean needFBLink;

        DeviceLinkTask(String receipt, String signature, PurchaseRequest.AutoRenewSetting autoRenewSetting, PurchaseRequest.PaymentType paymentType, DeviceLinkCallback callback) {
            this.receipt = receipt;
            this.signature = signature;
            this.autoRenewSetting = autoRenewSetting;
            this.paymentType = paymentType;
            isReceiptLogin = true;
            isTokenLink = false;
            this.callback = callback;
        }

        DeviceLinkTask(String username, String password, DeviceLinkCallback callback) {
            this.username = username;
            this.password = password;
            this.callback = callback;
            isReceiptLogin = false;
            isTokenLink = false;
        }

        DeviceLinkTask(String token, DeviceLinkCallback callback) {
            this.token = token;
            this.callback = callback;
            isReceiptLogin = false;
            isTokenLink = true;
        }
        DeviceLinkTask(String username, String password, DeviceLinkCallback callback,boolean needFBLink) {
            this.username = username;
            this.password = password;
            this.callback = callback;
            isReceiptLogin = false;
            isTokenLink = false;
            this.needFBLink = needFBLink;
        }

        /**
         * Runs on a worker thread, so the blocking executeSync calls are allowed here. Results are
         * only gathered into AccountResponse; saving happens later on the main thread in
         * onPostExecute. The subscription lookup runs only after a successful link.
         */
        @Override
        protected AccountResponse doInBackground(String... params) {
            AccountResponse result = new AccountResponse();
            DeviceLinkResponse deviceLinkResponse = null;
            if(needFBLink){
                SocialLinkRequest socialLinkRequest = new SocialLinkRequest(username,password);
                NLSSocialLinkResponse fbLinkResult = (NLSSocialLinkResponse) executeSync(socialLinkRequest);
                result.setFbLinkResult(fbLinkResult);
                // A missing or failed social link ends the task early with only fbLinkResult set,
                // so no device link request is sent.
                if(fbLinkResult == null || !fbLinkResult.isSuccess()){
                    return result;
                }
            }
            DeviceLinkRequest deviceLinkRequest;
            //Contains purchase info
            if (isReceiptLogin) {
                deviceLinkRequest = new DeviceLinkRequest(getApplication(), paymentType, this.receipt, this.signature);
                deviceLinkRequest.setGoogleplayautorenew(autoRenewSetting);
                deviceLinkRequest.setReceipt(this.receipt);
                deviceLinkRequest.setGoogleplaysignature(this.signature);
            } else {
                if (isTokenLink) {
                    deviceLinkRequest = new DeviceLinkRequest(token);
                } else {
                    deviceLinkRequest = new DeviceLinkRequest(getApplication(), this.username, this.password);
                }
            }
            deviceLinkResponse = executeSync(deviceLinkRequest);
            result.setDeviceLinkResponse(deviceLinkResponse);
            if (deviceLinkResponse != null && deviceLinkResponse.isSuccess()) {
                SubscribeRequest subRequest = new SubscribeRequest();
                SubscribeResponse subResponse = executeSync(subRequest);
                result.setSubscriptionsResponse(subResponse);
            }
            return result;
        }

        /**
         * A failed social link becomes a DeviceLinkResponse carrying the social link's code, so
         * callers see it through onDeviceLinkResponse. The subscription result is reported first.
         * After any failed link it is null, so the callback gets SUBSCRIBE_ERROR before the link
         * response or DEVICE_LINK_ERROR.
         */
        @Override
        protected void onPostExecute(AccountResponse accountResponse) {
            super.onPostExecute(accountResponse);
            DeviceLinkResponse deviceLinkResponse = accountResponse.getDeviceLinkResponse();
            if(accountResponse.getFbLinkResult() != null && !accountResponse.getFbLinkResult().isSuccess()){
                deviceLinkResponse = new DeviceLinkResponse();
                deviceLinkResponse.setCode(accountResponse.getFbLinkResult().getCode());
            }
            SubscribeResponse subscribeResponse = accountResponse.getSubscriptionsResponse();
            if (subscribeResponse != null) {
                saveSubscriptionData(subscribeResponse);
                if (callback != null) callback.onSubscribeResponse(subscribeResponse);
            } else {
                if (callback != null) {
                    callback.onConnectionError(DeviceLinkCallback.DeviceLinkError.SUBSCRIBE_ERROR);
                }
            }
            if (deviceLinkResponse != null) {
                if (deviceLinkResponse.isSuccess()) {
                    // For a receipt link the true isReceiptLogin adds the receipt login broadcast.
                    deviceLinkSuccess(deviceLinkResponse, isTokenLink, isReceiptLogin);
                }
                if (callback != null) callback.onDeviceLinkResponse(deviceLinkResponse);
            } else {
                if (callback != null) {
                    callback.onConnectionError(DeviceLinkCallback.DeviceLinkError.DEVICE_LINK_ERROR);
                }
            }

        }
    }

    /**
     * Registers with the email as both email and username, then links the device with the same
     * credentials and fetches subscriptions.
     */
    private class RegisterTask extends AsyncTask<String, Integer, AccountResponse> {

        RegisterData data;
        RegisterCallback callback;

        RegisterTask(RegisterData data, RegisterCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        /**
         * Unlike DeviceLinkTask, this saves link and subscription data on the worker thread. Link
         * fields are saved whenever a response arrives, even an unsuccessful one. A null
         * subscription response is still passed to saveSubscriptionData, which then writes empty
         * fields.
         */
        @Override
        protected AccountResponse doInBackground(String... params) {
            AccountResponse result = new AccountResponse();
            RegistrationRequest registrationRequest = new RegistrationRequest();
            registrationRequest.setFirstname(data.getFirstname());
            registrationRequest.setLastname(data.getLastname());
            registrationRequest.setEmail(data.getEmail());
            registrationRequest.setUsername(data.getEmail());
            registrationRequest.setPassword(data.getPassword());
            registrationRequest.setOptinnews(data.getOptionsNews());
            NLSRegistrationResponse registrationResponse = executeSync(registrationRequest);
            result.setRegistrationResponse(registrationResponse);

            if (registrationResponse != null && registrationResponse.isSuccess()) {
                DeviceLinkRequest deviceLinkRequest = new DeviceLinkRequest(getApplication(), data.getEmail(), data.getPassword());

                DeviceLinkResponse deviceLinkResponse = executeSync(deviceLinkRequest);
                if (deviceLinkResponse != null) {
                    saveDeviceLinkSuccess(deviceLinkResponse, false);
                }

                if (deviceLinkResponse != null && deviceLinkResponse.isSuccess()) {
                    result.setDeviceLinkResponse(deviceLinkResponse);

                    SubscribeRequest subRequest = new SubscribeRequest();
                    SubscribeResponse subResponse = executeSync(subRequest);
                    saveSubscriptionData(subResponse);
                    result.setSubscriptionsResponse(subResponse);

                }
            }
            return result;
        }

        /**
         * Callback order: the registration response, then the link response or DEVICE_LINK_ERROR,
         * then the subscription response or SUBSCRIBE_ERROR. A null registration response gives
         * only the no-argument onConnectionError. The link is saved again here through
         * deviceLinkSuccess, which also starts polling and sends the login broadcast.
         */
        @Override
        protected void onPostExecute(AccountResponse accountResponse) {
            super.onPostExecute(accountResponse);
            NLSRegistrationResponse registerResponse = accountResponse.getRegistrationResponse();
            if (registerResponse != null)//invoke register callback
            {
                if (callback != null) callback.onRegisterResponse(registerResponse);
                if (registerResponse.isSuccess()) {
                    DeviceLinkResponse deviceLinkResponse = accountResponse.getDeviceLinkResponse();
                    if (deviceLinkResponse != null) {
                        if (deviceLinkResponse.isSuccess()) {
                            // An empty token counts as a token link, so the empty value does not
                            // overwrite the stored token; a non-empty token is saved.
                            deviceLinkSuccess(deviceLinkResponse, TextUtils.isEmpty(deviceLinkResponse.getToken()));
                        }
                        if (callback != null) callback.onDeviceLinkResponse(deviceLinkResponse);

                        if (deviceLinkResponse.isSuccess()) {
                            SubscribeResponse subscribeResponse = accountResponse.getSubscriptionsResponse();
                            if (subscribeResponse != null) {
                                saveSubscriptionData(subscribeResponse);

                                if (callback != null) callback.onSubscribeResponse(subscribeResponse);
                            } else {
                                if (callback != null)callback.onConnectionError(DeviceLinkCallback.DeviceLinkError.SUBSCRIBE_ERROR);
                            }
                        }
                    } else {
                        if (callback != null) callback.onConnectionError(DeviceLinkCallback.DeviceLinkError.DEVICE_LINK_ERROR);
                    }
                }
            } else {
                if (callback != null) callback.onConnectionError();
            }
        }
    }

    /**
     * Unlinks the device, ends the session and clears local account state, with the network steps
     * on a worker thread.
     */
    private class DeviceUnLinkTask extends AsyncTask<String, Integer, AccountResponse> {
        DeviceUnlinkCallback callback;

        DeviceUnLinkTask(DeviceUnlinkCallback callback) {
            this.callback = callback;
        }

        /**
         * Uses the stored token when present, otherwise a request built from the application.
         * Phones and other devices send different device type codes. A failedtoken code is handled
         * like success, so the end-session request is still sent.
         */
        @Override
        protected AccountResponse doInBackground(String... params) {
            AccountResponse result = new AccountResponse();
            String token = PreferenceManager.getDefaultSharedPreferences(getApplication())
                    .getString("devicelinking_token", null);
            DeviceUnlinkRequest deviceUnlinkRequest;
            if (!TextUtils.isEmpty(token)) {
                deviceUnlinkRequest = new DeviceUnlinkRequest(token);
            } else {
                deviceUnlinkRequest = new DeviceUnlinkRequest(getApplication());
            }
            deviceUnlinkRequest.setDeviceType(DeviceManager.NLDevices.isPhone() ? "13" : "8");
            NLSDeviceUnlinkResponse deviceUnlinkResponse = executeSync(deviceUnlinkRequest);
            result.setDeviceUnlinkResponse(deviceUnlinkResponse);
            if (deviceUnlinkResponse != null && (deviceUnlinkResponse.isSuccess() || "failedtoken".equalsIgnoreCase(deviceUnlinkResponse.getCode()))) {
                EndSessionRequest endSessionRequest = new EndSessionRequest();
                NLSEndSessionResponse endSessionResponse = executeSync(endSessionRequest);
                result.setEndSessionResponse(endSessionResponse);
            }
            return result;
        }

        /**
         * Local state is cleared on success or failedtoken before the callback hears the unlink
         * response. onEndSession or ENDSESSION_ERROR follows. An unsuccessful unlink never
         * requested an end session, so it too gets ENDSESSION_ERROR.
         */
        @Override
        protected void onPostExecute(AccountResponse accountResponse) {
            super.onPostExecute(accountResponse);
            NLSDeviceUnlinkResponse deviceUnlinkResponse = accountResponse.getDeviceUnlinkResponse();
            if (deviceUnlinkResponse != null) {
                if (deviceUnlinkResponse.isSuccess() || "failedtoken".equalsIgnoreCase(deviceUnlinkResponse.getCode())) {
                    deviceUnlinkSuccess();
                }
                if (callback != null)callback.onDeviceUnlinkResponse(deviceUnlinkResponse);
                NLSEndSessionResponse endSessionResponse = accountResponse.getEndSessionResponse();
                if (endSessionResponse != null) {
                    if (callback != null)callback.onEndSession(endSessionResponse);
                } else {
                    if (callback != null) callback.onError(DeviceUnlinkCallback.DeviceUnlinkError.ENDSESSION_ERROR);
                }
            } else {
                if (callback != null) callback.onError(DeviceUnlinkCallback.DeviceUnlinkError.DEVICE_UNLINK_ERROR);
            }

        }
    }

    /**
     * Reacts to an async bind result. On success it broadcasts the subscription type and starts a
     * new device link; errors change nothing.
     */
    private class BindResponseCallBack implements ResponseCallback<BindResponse> {
        Purchase purchase;

        BindResponseCallBack(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onResponse(final BindResponse bindResponse) {
            if (bindResponse != null && bindResponse.isSuccess()) {
                //send a broadcast with the subscribe type
                String skuSuffix = IABManager.getDefault().getSkuSuffixByPurchase(purchase);
                // The broadcast is skipped when no suffix is found for the purchase, but the
                // relink below still runs.
                if (skuSuffix != null) {
                    Intent intent = new Intent("com.example.streamapp.became.Subscriber");
                    intent.putExtra("subscribe_type", skuSuffix);
                    getApplication().sendBroadcast(intent);
                }


                // With a stored token, the device relinks by token with no callback and the
                // receipt is deleted at once. With only local access, it links by the stored
                // receipt and deletes the receipt once any link response arrives, successful or
                // not. With neither, nothing more happens. Either path cancels a link task already
                // running.
                if (AccessManager.NLAccess.hasStoredToken()) {
                    deviceLink(AccessManager.NLAccess.getStoredToken(), null);
                    IABManager.getDefault().deleteLocalReceipt(purchase);
                } else if (AccessManager.NLAccess.hasLocalAccess()) {
                    deviceLinkByReceipt(IABManager.getDefault().getLocalReceipt(), IABManager.getDefault().getGoogleplaysignature(), PurchaseRequest.AutoRenewSetting.ENABLE, PurchaseRequest.PaymentType.GOOGLEPLAY, new DeviceLinkCallback() {
                        @Override
                        public  void onDeviceLinkResponse(DeviceLinkResponse deviceLinkResponse) {
                            IABManager.getDefault().deleteLocalReceipt(purchase);
                        }

                        @Override
                        public  void onSubscribeResponse(SubscribeResponse subscribeResponse) {
                        }

                        @Override
                        public void onConnectionError(DeviceLinkError errorMessage) {

                        }
                    });
                }
            }
        }

        /**
         * Bind errors and lost connections are dropped without changing any state.
         */
        @Override
        public void onError(VolleyError volleyError) {
        }

        @Override
        public void onNoConnectionError(String message) {
        }
    }

    /**
     * Read from preferences, so it keeps the last saved value across restarts until
     * cleanAccountInfo resets it; defaults to false.
     */
    public boolean isVip() {
        boolean isVip =PreferenceManager.getDefaultSharedPreferences(getApplication()).
                getBoolean("key_is_vip",false);
        return isVip;
    }

    /**
     * Reads key_has_subscription, which comes from the link response, not key_has_subscriptions,
     * which comes from the subscription list.
     */
    public boolean hasSubScription() {
        boolean hasSubscription =PreferenceManager.getDefaultSharedPreferences(getApplication()).
                getBoolean("key_has_subscription",false);
        return hasSubscription;
    }

    /**
     * In-memory only: false after a restart even if preferences still hold a login, until a new
     * link succeeds.
     */
    public boolean isLinking() {
        return deviceLinkResponse != null;
    }

    /**
     * Returns null when no token was saved, after a token-only link that never saved one, or after
     * cleanAccountInfo removed it.
     */
    public String getToken() {
        String token = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("devicelinking_token", null);
        return token;
    }

    /**
     * Treats an empty string the same as a missing token.
     */
    public boolean hasStoredToken(){
        String token = PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getString("devicelinking_token", null);
        return !TextUtils.isEmpty(token);
    }

    /**
     * Only a non-null response with isLoggedIn false acts. Polling stops, the in-memory link is
     * dropped so isLinking turns false, and a timeout broadcast is sent. Preferences are left
     * untouched. Errors are ignored, and the poll keeps running.
     */
    private  ResponseCallback<NLSSessionCheckResponse> sessionCheckCallback = new ResponseCallback<NLSSessionCheckResponse>() {
        @Override
        public void onError(VolleyError volleyError) {

        }

        @Override
        public void onResponse(NLSSessionCheckResponse sessionCheckResponse) {

            if (sessionCheckResponse != null && !sessionCheckResponse.isLoggedIn()) {
                stopSessionPoll();
                deviceLinkResponse = null;
                getApplication().sendBroadcast(new Intent("broadcast_session_time_out"));
            }
        }

        @Override
        public void onNoConnectionError(String message) {

        }
    };




    /**
     * Wraps a ResponseCallback in a listener that NLServiceRequest uses for both success and
     * error. callback is called without a null check, so callers must pass one. The raw
     * ResponseCallback type lets any response type reach it unchecked.
     */
    private <T extends Response> void execute(ParserConfigs<T> request, final ResponseCallback callback) {
        ResponseCallback2<T> listener = new ResponseCallback2<T>() {
            @Override
            public void onResponse(T response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors of type NoConnectionError go to onNoConnectionError with the localized NetworkErrorMsg
                // text. All other errors go to onError.
                if (error instanceof NoConnectionError)
                    callback.onNoConnectionError(
                            ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
                else
                    callback.onError(error);
            }
        };
        NLServiceRequest<T> serviceRequest = new NLServiceRequest<T>(request, listener, listener);
        addRequestQueue(serviceRequest);
    }

    /**
     * Queues the request and blocks the calling thread until the future completes, so it belongs
     * on worker threads such as doInBackground. An interrupt, a request error or a timeout is
     * printed and yields null, which callers treat as a connection error. The result is cast to T
     * unchecked.
     */
    private <T extends Response> T executeSync(ParserConfigs<T> nlsRequest) {
        RequestFuture<T> future = RequestFuture.newFuture();
        NLServiceRequest<T> request = new NLServiceRequest<T>(nlsRequest, future);
        addRequestQueue(request);
        Response response = null;
        try {
            response = future.get(10000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return (T) response;
    }

    /**
     * Every request from this class, sync or async, goes through this shared NetworkClient queue.
     */
    public void addRequestQueue(NLServiceRequest nlServiceRequest) {
        NetworkClient.getRequestQueue().add(nlServiceRequest);
    }
}
