/*
 * Drives the sign-up screen: it validates the form, sends the registration through ServiceManager
 * and logs a Facebook completed-registration event on success. It also handles Facebook sign-in in
 * two ways. The first opens a secure web login page. The second applies when no Facebook user name
 * is stored: it fetches a Facebook token, links the device with it, then identifies the user in
 * Mixpanel and shows a login message. A Context is stored only by register2 and openFbLogin, and
 * later callbacks use whatever Context was stored last.
 */
package com.garlavo.etn.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.AppApplication;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.IABManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.bean.PurchasableItem;
import com.garlavo.etn.bean.RegisterData;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.DeviceLinkCallback;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.etn.response.FBTokenResponse;
import com.garlavo.etn.response.GetFBTokenCallback;
import com.garlavo.etn.response.RegisterCallback;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.etn.ui.activity.LandingPageActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.services.response.NLSRegistrationResponse;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterPresenter extends BasePresenter<RegisterView> implements GetFBTokenCallback,
        RegisterCallback {
    /**
     * Read by the registration and device-link callbacks to build the Facebook and Mixpanel
     * loggers. It stays null until register2 or openFbLogin has run.
     */
    private Context context;

    /**
     * 注册
     *
     * @param context 上下文
     * @param view    当前界面视图
     */
    public void register2(Context context, View view) {
        this.context = context;
        //  1、先进行本地校验
        if (validateInput()) {
            //  2、隐藏键盘
            ActivityUtils.hideKeyboard(context, view);
            //  3、显示加载视图
            this.view.showLoading();
            //  4、进行注册请求
            RegisterData.RegisterDataBuilder builder = new RegisterData.RegisterDataBuilder();
            // Names and email are trimmed before sending, but the password goes exactly as typed,
            // while validateInput compared trimmed passwords.
            builder.setFirstName(this.view.getFirstName().trim());
            builder.setLastName(this.view.getLastName().trim());
            builder.setEmail(this.view.getEmail().trim());
            builder.setPassword(this.view.getPassword());
            // The news opt-in is sent as the text "true" or "false".
            builder.setOptionsNews(String.valueOf(this.view.isNewsOptedIn()));
            ServiceManager.getDefault().register(builder.build(), this);
        }
    }

    /*
       检验输入框
    */
    public boolean validateInput() {
        // Checks fields in a fixed order and reports only the first failure. For example, an empty
        // last name hides any email problem until it is filled in. Emptiness is tested on the raw
        // text, so a first name of only spaces passes here and is sent as an empty string after
        // trimming. Returns true only when every check passes.
        boolean result = false;
        if (TextUtils.isEmpty(view.getFirstName())) {
            //  first name is blank
            view.showFirstNameError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.firstnameempty"));
        } else if (TextUtils.isEmpty(view.getLastName())) {
            //  last name is blank
            view.showLastNameError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.lastnameempty"));
        } else if (TextUtils.isEmpty(view.getEmail())) {
            //  email is blank
            view.showEmailError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.emailempty.devicelinking"));
        } else if (!isValidEmail(view.getEmail())) {
            //  email is invalid
            view.showEmailError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.emailinvalid.devicelinking"));
        } else if (TextUtils.isEmpty(view.getPassword())) {
            //  password is blank
            view.showPasswordError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.passwordempty"));
        } else if (view.getPassword().trim().length() < 6) {
            //  password is less than six
            view.showPasswordError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.passwordinvalid"));
        } else if (TextUtils.isEmpty(view.getConfirmPassword())) {
            //  no confirm password
            view.showConfirmPasswordError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.confirmpasswordempty"));
        } else if (!view.getPassword().trim().equals(view.getConfirmPassword().trim())) {
            //  not equals the confirm password
            view.showConfirmPasswordError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.passwordinconsistent"));
        } else if (!view.isAgreedToTos()) {
            //  not agree to tos
            view.showTosError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("Register_Agree_Tos_Alert"));
        } else {
            result = true;
        }
        return result;
    }

    /*
    判断邮箱是否合法
     */
    private boolean isValidEmail(String email) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onRegisterResponse(NLSRegistrationResponse response) {
        //  hide loading
        view.hideLoading();
        // On failure the response code itself is passed to showError, not a localized text.
        if (!response.isSuccess()) {
            //  error message
            view.showError(response.getCode());
        }
        // Success logs a completed-registration event with registration method "mobile".
        if (response.isSuccess()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle paramBundle = new Bundle();
            paramBundle.putString("REGISTRATION_METHOD", "mobile");
        /*
        fb_mobile_complete_registration
         */
            if (LandingPageActivity.selectedPackage != null) {
                PurchasableItem p = null;
                if (LandingPageActivity.selectedPackage.contains("MONTHLY")) {
                    p = IABManager.getDefault().getMonthlyPackage();
                    paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly Access");
                } else {
                    p = IABManager.getDefault().getAnnualPackage();
                    paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annul Access");
                }
                if (p != null) {
                    double value = 0d;
                    if (!TextUtils.isEmpty(p.getAmount())) {
                        // An empty amount keeps the value at 0; for example, an amount of "59.99"
                        // logs 59.99.
                        value = Double.valueOf(p.getAmount());
                    }
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, value, paramBundle);
                }

            } else {
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, paramBundle);
            }
        }
    }

    @Override
    public void onConnectionError() {
        // Connection failures only hide loading and show no message.
        view.hideLoading();
    }

    @Override
    public void onConnectionError(DeviceLinkCallback.DeviceLinkError errorMessage) {
        view.hideLoading();
    }

    @Override
    public void onDeviceLinkResponse(DeviceLinkResponse response) {
        // Receives the device link started in onResponse. On success the user is identified in
        // Mixpanel and the login-success text is shown. A "loginnotfound" code, matched in any
        // case, gets its own text, and any other code gets the message ActivityUtils maps it to.
        view.hideLoading();
        if (response.isSuccess()) {

            MixpanelAPI info = MixpanelUtils.getMixpanelInstance(context);
            if (info != null) {
                // Each Mixpanel block has its own empty catch. A failure while recording the
                // sign-up event still lets the identity and profile block run, and neither block
                // can stop the message below.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Email", view.getEmail());
                    properties.put("Account created date", new Date());
                    properties.put("Package Selected", LandingPageActivity.selectedPackage);
                    info.track("Sign up", properties);
                    info.getPeople().identify(response.getTrackUsername());
                    info.getPeople().set("Email", view.getEmail());
                    info.getPeople().set("Account created date", new Date());
                    info.getPeople().set("Package Selected", LandingPageActivity.selectedPackage);
                } catch (Exception e) {
                }
                try {
                    info.identify(response.getTrackUsername());
                    info.getPeople().identify(response.getTrackUsername());

                    // "Active Subscription" is "Yes" only when a token is stored and a
                    // subscription exists; otherwise it is "No".
                    if (AccessManager.NLAccess.hasStoredToken() && AccessManager.NLAccess.hasSubScription()) {
                        info.getPeople().set("Active Subscription", "Yes");
                    } else {
                        info.getPeople().set("Active Subscription", "No");
                    }
                    info.getPeople().set("Last App Open", AppApplication.appOpenDate);
                    info.getPeople().set("Email", view.getEmail());
                    info.getPeople().set("Unique User ID", response.getTrackUsername());
                } catch (Exception e) {
                }

            }

            view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"));
        } else if ("loginnotfound".equalsIgnoreCase(response.getCode())) {
            view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginnotfound"));
        } else {
            view.showMessage(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }

    @Override
    public void onSubscribeResponse(SubscribeResponse response) {

    }

    /**
     * 打开FB登录页面
     *
     * @param context 上下文
     */
    public void openFbLogin(Context context) {
        // Opens the secure service's Facebook auth page in WebViewActivity. The redirect value is
        // percent-encoded so that its question mark, equals sign, colon and slashes stay part of
        // one query parameter.
        this.context = context;
        Bundle bundle = new Bundle();
        StringBuilder builder = new StringBuilder();
        String secureUrl = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app.secure");
        builder.append(secureUrl).append("/secure/fbauth?redirect=appcallback%3Fappurl%3Dmyapp%3A%2F%2F");
        bundle.putString("web_url", builder.toString());
        bundle.putBoolean("fb_need_jsinterface", true);
        bundle.putString("subname", "JSAppFunction");
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 更新Facebook登录按钮
     */
    public void updateFbLoginButton() {
        // Does nothing unless the Facebook login function is available. When the button should
        // show, it is made visible. Otherwise it is hidden, and if no Facebook user name is stored
        // yet, loading is shown and a token fetch starts, which continues in onResponse.
        if (ShareDataManager.NLShareData.hasFBLoginFunction()) {
            if (ShareDataManager.NLShareData.shouldShowFBLogInBtn()) {
                view.setFbLoginButtonVisibility(View.VISIBLE);
            } else {
                view.hideFbLoginButton();
                view.setFbLoginButtonVisibility(View.GONE);
                if (TextUtils.isEmpty(ShareDataManager.NLShareData.getFBTrackUserName())) {
                    view.showLoading();
                    ServiceManager.getDefault().getFBToken(this);
                }
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Both network-failure callbacks hide loading and show the same localized network error,
        // whatever error or default message arrives.
        view.hideLoading();
        view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onNoConnectionError(String defaultMessage) {
        view.hideLoading();
        view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onResponse(FBTokenResponse response) {
        // A non-empty token is saved and used to link the device, leaving the loading view up
        // until onDeviceLinkResponse hides it. An empty token ends the flow here with the mapped
        // login error.
        if (!TextUtils.isEmpty(response.getToken())) {
            ShareDataManager.NLShareData.saveFBToken(response.getToken());
            ServiceManager.getDefault().deviceLink(response.getToken(), this);
        } else {
            view.hideLoading();
            view.showMessage(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }
}
