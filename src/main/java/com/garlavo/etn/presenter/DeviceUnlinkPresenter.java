/*
 * Reacts to device unlink and end-session results by driving a DeviceUnlinkView. Every end-session
 * result and every error hides the loading view, but a successful unlink leaves it showing.
 * Message text is looked up from localization keys at the moment it is shown.
 */
package com.garlavo.etn.presenter;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.response.DeviceUnlinkCallback;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;

public class DeviceUnlinkPresenter extends BasePresenter<DeviceUnlinkView> implements DeviceUnlinkCallback {

    @Override
    public void onDeviceUnlinkResponse(NLSDeviceUnlinkResponse response) {
        // Only a failed unlink hides the loading view. No message is shown on either path.
        if (!response.isSuccess()) {
            view.hideLoading();
        }
    }

    @Override
    public void onEndSession(NLSEndSessionResponse response) {
        view.hideLoading();
        if (response.isSuccess()) {
            // A successful end session is reported through showError with the update-success text,
            // while a failed one only hides loading.
            view.showError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.core.endsession.updatesuccess"));
        }
    }

    @Override
    public void onError(DeviceUnlinkError errorMessage) {
        view.hideLoading();
        view.showError(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.message.networkerrormsg"));
    }
}
