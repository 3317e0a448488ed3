/*
 * Supplies the email and receives loading, detach, message and reset-sent calls from
 * ResetPasswordPresenter.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface ResetPasswordView extends BaseView
{
    String getEmail();

    void showLoading();

    void detachView();

    void showMessage(String msg);

    void onResetPasswordSent();
}
