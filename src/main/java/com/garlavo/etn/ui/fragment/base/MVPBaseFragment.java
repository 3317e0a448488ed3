/*
 * Pairs a fragment with a presenter: it is created in onCreate unless already set and attached to
 * this view, started with the arguments once the view exists, and on destroy has its requests
 * cancelled and is detached.
 */
package com.garlavo.etn.ui.fragment.base;

import android.os.Bundle;
import android.view.View;

import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.presenter2.BaseView;

public abstract class MVPBaseFragment<P extends BasePresenter> extends TBaseFragment implements BaseView {

    protected P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = createPresenter();
        }
        // createPresenter must not return null, because attachView is called without a check.
        getPresenter().attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getPresenter() != null) {
            getPresenter().onCreate(savedInstanceState, getArguments());
        }
    }

    public P getPresenter() {
        return presenter;
    }

    protected abstract P createPresenter();

    @Override
    public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().cancelRequests();
            getPresenter().detachView();
        }

        super.onDestroy();
    }

}
