/*
 * Drives a screen of login choices: it opens the email login, register or Facebook web view
 * screens, and checkFacebookLogin can sign in a stored Facebook user automatically. That path
 * chains callbacks on this presenter. Loading is shown and a token is requested; onResponse saves
 * the token and links the device with it; onDeviceLinkResponse ends loading and reports the
 * outcome. The callbacks use the inherited view field without null checks, so the view must stay
 * attached until they arrive.
 */
package com.garlavo.etn.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.DeviceLinkCallback;
import com.garlavo.etn.response.DeviceLinkResponse;
import com.garlavo.etn.response.FBTokenResponse;
import com.garlavo.etn.response.GetFBTokenCallback;
import com.garlavo.etn.response.SubscribeResponse;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.RegisterActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;

public class LoginOptionsPresenter extends BasePresenter<LoginOptionsView> implements DeviceLinkCallback, GetFBTokenCallback
{
    public void openLogin(Context context)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void openRegister(Context context)
    {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public void openFacebookLogin(Context context)
    {
        Bundle bundle = new Bundle();
        // The web view receives a page URL and two extras. The URL is the configured secure
        // service base followed by a fixed auth path with an encoded redirect. How the extras are
        // used is decided in WebViewActivity.
        bundle.putString("web_url", ConfigurationAccess.getUrl("nl.service.app.secure") + "/secure/fbauth?redirect=appcallback%3Fappurl%3Dmyapp%3A%2F%2F");
        bundle.putBoolean("fb_need_jsinterface", true);
        bundle.putString("subname", "JSAppFunction");

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void checkFacebookLogin()
    {
        // Nothing happens unless shared data reports the Facebook login feature. When it does, the
        // button is shown or hidden, and a saved Facebook user name triggers a token request.
        if (ShareDataManager.NLShareData.hasFBLoginFunction())
        {
            if (ShareDataManager.NLShareData.shouldShowFBLogInBtn())
            {
                view.setFacebookButtonVisibility(View.VISIBLE);
            }
            else
            {
                view.setFacebookButtonVisibility(View.GONE);
            }
            String fbUserName = ShareDataManager.NLShareData.getFBTrackUserName();
            // With an empty or null user name, no token request is sent and loading is never
            // shown.
            if (!TextUtils.isEmpty(fbUserName))
            {
                view.showLoading();
                ServiceManager.getDefault().getFBToken(this);
            }
        }
    }

//==================================================================================
//  Interface
//==================================================================================

    @Override
    public void onError(VolleyError error)
    {
        // Both network failure callbacks end loading and show the same localized network error
        // text.
        view.hideLoading();
        view.showErrorMessage(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onNoConnectionError(String errorMsg)
    {
        view.hideLoading();
        view.showErrorMessage(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onResponse(FBTokenResponse response)
    {
        // A non-empty token is saved and then used to link the device, and loading stays visible
        // until onDeviceLinkResponse. An empty token ends loading and maps the response code to a
        // login error message.
        if (!TextUtils.isEmpty(response.getToken()))
        {
            ShareDataManager.NLShareData.saveFBToken(response.getToken());
            ServiceManager.getDefault().deviceLink(response.getToken(), this);
        }
        else
        {
            view.hideLoading();
            view.showErrorMessage(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }

    @Override
    public void onConnectionError(DeviceLinkError errorMessage)
    {
        view.hideLoading();
        view.hideLoading();

        // Only DEVICE_LINK_ERROR shows a message; any other value just ends loading.
        if (errorMessage == DeviceLinkError.DEVICE_LINK_ERROR)
        {
            view.showErrorMessage(ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
        }
    }

    @Override
    public void onDeviceLinkResponse(DeviceLinkResponse response)
    {
        view.hideLoading();
        view.hideLoading();

        // Success shows the localized success text and detaches the view. Otherwise a
        // "loginnotfound" code, in any letter case, gets its own message, and every other code
        // goes through ActivityUtils.getLoginErrorMessage.
        if (response.isSuccess())
        {
            view.showSuccessMessage(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"));
            view.detachView();
        } else if ("loginnotfound".equalsIgnoreCase(response.getCode())) {
            view.showErrorMessage(ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginnotfound"));
        } else {
            view.showErrorMessage(ActivityUtils.getLoginErrorMessage(response.getCode()));
        }
    }

    @Override
    public void onSubscribeResponse(SubscribeResponse response)
    {
        // A subscribe result only ends loading; its content is not read.
        view.hideLoading();
    }
}
