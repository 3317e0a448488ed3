/*
 * Base presenter holding a view between attachView and detachView, with a per-instance tag used to
 * cancel its network requests; detaching cancels pending requests before dropping the view.
 */
package com.garlavo.etn.presenter2;

import android.os.Bundle;

import com.garlavo.common.net.NetworkClient;

/**
 <pre>

 Base class of the presenter.
 </pre>
 */
public abstract class BasePresenter<T extends BaseView>
{
    protected T view;
    public final String tag;

    public BasePresenter()
    {
        // Class name followed by hashCode, so instances of one class usually get distinct tags.
        tag = getClass().getName() + String.valueOf(hashCode());
    }

    public void onCreate(Bundle savedInstanceState, Bundle intent)
    {

    }

    public void attachView(T view)
    {
        this.view = view;
    }

    public void detachView()
    {
        cancelRequests();
        this.view = null;
    }

    public T getView()
    {
        return view;
    }

    // Cancels the pending requests tagged with this presenter.
    public void cancelRequests()
    {
        NetworkClient.getRequestQueue().cancelAll(tag);
    }
}
