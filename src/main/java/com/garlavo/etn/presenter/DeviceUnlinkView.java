/*
 * Callbacks the unlink presenter uses to show text and hide loading.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface DeviceUnlinkView extends BaseView {
    void showError(String error);
    void hideLoading();
}
