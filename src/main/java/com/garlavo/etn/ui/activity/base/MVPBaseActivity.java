/*
 * Base activity that wires a presenter to its view: on creation it builds the presenter through
 * the subclass's createPresenter, attaches this activity, then passes the launch intent's extras
 * to the presenter; on destruction it detaches before the base teardown.
 */
package com.garlavo.etn.ui.activity.base;

import android.os.Bundle;

import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.presenter2.BaseView;

public abstract class MVPBaseActivity<P extends BasePresenter> extends AppBaseActivity implements BaseView {

    protected P presenter;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        presenter = createPresenter();
        getPresenter().attachView(this);
        presenter.onCreate(getIntent().getExtras(), null);
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroyActivity() {
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        super.onDestroyActivity();
    }
}
