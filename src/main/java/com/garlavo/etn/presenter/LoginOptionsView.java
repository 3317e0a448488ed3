/*
 * Calls LoginOptionsPresenter makes to toggle loading, show messages, set the Facebook button
 * visibility and detach.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface LoginOptionsView extends BaseView
{
    void showLoading();

    void showErrorMessage(String error);

    void setFacebookButtonVisibility(int visibility);

    void hideLoading();

    void showSuccessMessage(String message);

    void detachView();
}
