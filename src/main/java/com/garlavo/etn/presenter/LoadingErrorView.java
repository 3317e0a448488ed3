/*
 * Shared view contract for showing and hiding a loading state and displaying an error text.
 */
package com.garlavo.etn.presenter;

import com.garlavo.etn.presenter2.BaseView;

public interface LoadingErrorView extends BaseView
{
    void showLoading();
    
    void hideLoading();
    
    void showError(String msg);
}
