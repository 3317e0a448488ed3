/*
 * Sends a password reset for the email the view holds and turns the outcome into a message.
 * requestPasswordReset registers this presenter as the callback, and onResponse hands the result
 * to handleResetResponse. Success shows a sent message and calls onResetPasswordSent. A
 * "loginnotfound" code, in any letter case, gets its own message, and other codes map through
 * ActivityUtils.
 */
package com.garlavo.etn.presenter;

import com.android.volley.VolleyError;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.ResponseCallback;
import com.garlavo.services.response.NLSResetPasswordResponse;

public class ResetPasswordPresenter extends BasePresenter<ResetPasswordView> implements ResponseCallback
{
    @Override
    public void onResponse(Object response)
    {
        // A response of any other type throws ClassCastException here.
        handleResetResponse((NLSResetPasswordResponse) response);
    }

    public void requestPasswordReset()
    {
        // Loading is shown before the call; every result path below calls detachView first.
        view.showLoading();
        ServiceManager.getDefault().resetPassword(view.getEmail(), this);
    }

    @Override
    public void onError(VolleyError error)
    {
        view.detachView();
        view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("NetworkErrorMsg"));
    }

    @Override
    public void onNoConnectionError(String errorMsg)
    {
        view.detachView();
        // Unlike onError, the message shown is the error text passed in, not a localized lookup.
        view.showMessage(errorMsg);
    }

    public void handleResetResponse(NLSResetPasswordResponse response)
    {
        view.detachView();

        // A null response only detaches the view, with no message.
        if (response != null)
        {
            if (response.isSuccess()) {
                view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.resetpassword.resetpasswordsent"));

                view.onResetPasswordSent();

            } else if ("loginnotfound".equalsIgnoreCase(response.getCode())) {
                view.showMessage(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ForgotPasswordViewOtherAlertMessage"));
            } else {
                view.showMessage(ActivityUtils.getLoginErrorMessage(response.getCode()));
            }
        }
    }
}
