/*
 * Handles the email login form of a LoginFragment, plus Facebook sign-in. login validates the
 * input, shows progress and asks ServiceManager to link the device. requestFacebookToken gets a
 * token, which is saved and used for a second device link. On link success the user is identified
 * in Mixpanel, a toast is shown and the activity finishes with RESULT_OK. On failure, progress is
 * hidden and a general error is shown.
 */
package com.garlavo.etn.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.etn.application.AppApplication;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.helper.MixpanelUtils;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.DeviceLinkCallback;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.etn.response.FBTokenResponse;
import com.garlavo.etn.response.GetFBTokenCallback;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.etn.ui.activity.ForgotPwdActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.etn.ui.fragment.LoginFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginPresenter extends BasePresenter<LoginFragment> implements DeviceLinkCallback, GetFBTokenCallback
{

    public void login()
    {
        // Validation stops at the first problem, in this order: empty email, then an email that is
        // malformed after trimming, then an empty password. Progress is shown and the request sent
        // only when all three checks pass.
        String username = view.getEmail();
        String password = view.getPassword();
        if (TextUtils.isEmpty(username)) {
            view.showEmailError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.emailempty.devicelinking"));
        } else {
            username = username.trim();
            if (!isValidEmail(username)) {
                view.showEmailError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.emailinvalid.devicelinking"));
            } else if (TextUtils.isEmpty(password)) {
                view.showPasswordError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.validate.passwordempty"));
            } else {
                view.showProgress();

                // The overload depends on the shared Facebook-button setting: when the button
                // should not show, the variant with an extra true argument is called.
                if (!ShareDataManager.NLShareData.shouldShowFBLogInBtn())
                {
                    ServiceManager.getDefault().deviceLink(username, password, this, true);
                }
                else
                {
                    ServiceManager.getDefault().deviceLink(username, password, this);
                }
            }
        }
    }

    public boolean isValidEmail(String email)
    {
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onConnectionError(DeviceLinkError errorMessage)
    {
        view.hideProgress();

        // Only DEVICE_LINK_ERROR shows the network message; other values just hide progress.
        if (errorMessage == DeviceLinkError.DEVICE_LINK_ERROR) {
            view.showGeneralError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
        }
    }

    @Override
    public void onDeviceLinkResponse(DeviceLinkResponse response)
    {
        view.hideProgress();

        if (response.isSuccess())
        {
            MixpanelAPI mixpanel = MixpanelUtils.getMixpanelInstance(view.getActivity());
            // A null Mixpanel instance skips tracking. Any exception thrown while identifying the
            // user or setting people properties is caught and dropped, and the toast and finish
            // still run.
            if (mixpanel != null)
            {
                try
                {
                    mixpanel.identify(response.getTrackUsername());
                    mixpanel.getPeople().identify(response.getTrackUsername());
                    // "Active Subscription" is "Yes" only when both a stored token and a
                    // subscription exist; if either is absent it is "No".
                    if (AccessManager.NLAccess.hasStoredToken() && AccessManager.NLAccess.hasSubScription())
                    {
                        mixpanel.getPeople().set("Active Subscription", "Yes");
                    }
                    else
                    {
                        mixpanel.getPeople().set("Active Subscription", "No");
                    }
                    mixpanel.getPeople().set("Last App Open", AppApplication.appOpenDate);
                    mixpanel.getPeople().set("Email", view.getEmail());
                    mixpanel.getPeople().set("Unique User ID", response.getTrackUsername());
                } catch (Exception e) {
                }
            }

            view.showToast(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"));

            // The result code is set before finishing so the launching screen receives RESULT_OK.
            view.setResultCode(Activity.RESULT_OK);
            view.finishActivity();
        }
        else if ("loginnotfound".equalsIgnoreCase(response.getCode()))
        {
            // A "loginnotfound" code, matched ignoring case, gets a dedicated message; other codes
            // map through ActivityUtils.getLoginErrorMessage.
            view.showGeneralError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginnotfound"));
        }
        else
        {
            view.showGeneralError(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }

    @Override
    public void onSubscribeResponse(SubscribeResponse response)
    {
        view.hideProgress();
    }

    public void openForgotPassword(Context context)
    {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        context.startActivity(intent);
    }

    public void openFacebookWebView(Context context)
    {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", ConfigurationAccess.getUrl("nl.service.app.secure")
            + "/secure/fbauth?redirect=appcallback%3Fappurl%3Dmyapp%3A%2F%2F");
        bundle.putString("subname", "JSAppFunction");
        bundle.putBoolean("fb_need_jsinterface", true);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void requestFacebookToken()
    {
        // No progress is shown before this request. The token result either starts a device link
        // or hides progress and shows an error.
        ServiceManager.getDefault().getFBToken(this);
    }

    @Override
    public void onError(VolleyError error)
    {
        // Both network failure callbacks hide progress and show the same localized network error.
        view.hideProgress();
        view.showGeneralError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onNoConnectionError(String errorMsg)
    {
        view.hideProgress();
        view.showGeneralError(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onResponse(FBTokenResponse response)
    {
        // A non-empty token is saved and linked, and progress stays visible until the device link
        // result. An empty token hides progress and shows an error mapped from the response code.
        if (!TextUtils.isEmpty(response.getToken()))
        {
            ShareDataManager.NLShareData.saveFBToken(response.getToken());
            ServiceManager.getDefault().deviceLink(response.getToken(), this);
        }
        else
        {
            view.hideProgress();
            view.showGeneralError(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }
}
