/*
 * Hosts SubscribeFragment, passes it the launching extras, and adapts the toolbar to the purchase
 * type. start puts the type and the fromSettings flag into the intent; onCreateContent reads the
 * type and then adds the fragment. With the default type 99 the usual menu is used. Any other type
 * hides the navigation icon and shows a close item that finishes the activity. As a
 * DeviceUnlinkView for DeviceUnlinkPresenter, it shows errors as toasts, and it finishes on a
 * login-success intent.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.R;
import com.garlavo.etn.helper.ActivityUtils;
import com.garlavo.etn.presenter.DeviceUnlinkPresenter;
import com.garlavo.etn.presenter.DeviceUnlinkView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.ui.activity.base.MVPBaseActivity;
import com.garlavo.etn.ui.fragment.SubscribeFragment;
import com.garlavo.etn.ui.fragment.dialog.ProgressDialogFragment;

/**
 * The subscribe activity.
 */
public class SubscribeActivity extends MVPBaseActivity implements DeviceUnlinkView
{
    private static final String KEY_TYPE = "type";
    private static final String KEY_FROM_SETTINGS = "is_from_settings";

    /**
     * Stays 99 when the intent carries no type; onCreateOptionsMenu treats 99 as the plain layout.
     */
    private int purchaseType = 99;
    private ProgressDialogFragment progressDialog;

    /**
     * Goes through newPresenter, which is protected, so subclasses can supply another presenter.
     */
    @Override
    protected BasePresenter createPresenter()
    {
        return newPresenter();
    }

    public static void start(Context context, int type, boolean fromSettings)
    {
        Intent intent = new Intent(context, SubscribeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putBoolean(KEY_FROM_SETTINGS, fromSettings);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState)
    {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        readIntentType();
        showSubscribeFragment();
    }

    protected DeviceUnlinkPresenter newPresenter()
    {
        return new DeviceUnlinkPresenter();
    }

    private void readIntentType()
    {
        Bundle bundle = getIntent().getExtras();
        // Overwrites the default only when the type key is present.
        if ((bundle != null) && (bundle.containsKey(KEY_TYPE)))
            this.purchaseType = bundle.getInt(KEY_TYPE);
    }

    private void showSubscribeFragment()
    {
        SubscribeFragment subscribeFragment = new SubscribeFragment();
        // The fragment receives the same extras, including type and is_from_settings.
        subscribeFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, subscribeFragment).commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set in onStart, so the title is applied again each time the activity becomes visible.
        toolbar.setTitle(LocalizationLookup.getLocalizedValue("SubscribeTitle"));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Any type other than 99 turns the screen into a purchase page with no navigation icon and
        // a close item built from menu_regain.
        if (this.purchaseType == 99)
        {
            return super.onCreateOptionsMenu(menu);
        }
        else
        {
            //set navigation icon to null
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(LocalizationLookup.getLocalizedValue("PurchasePageNaviTitleKey"));
            getMenuInflater().inflate(R.menu.menu_regain, menu);
            MenuItem item = menu.findItem(R.id.regain_close);
            item.setTitle(LocalizationLookup.getLocalizedValue("nl.ui.close"));
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Finishes the activity but still passes the item on to the base class.
            case R.id.regain_close:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideLoading()
    {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showError(String error)
    {
        ActivityUtils.showToast(this, error);
    }

    @Override
    protected void closeOnError()
    {
        super.closeOnError();
        finish();
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);
        // The action is compared case-insensitively; an intent with no action does not match.
        if ("action_login_success".equalsIgnoreCase(intent.getAction()))
            finish();
    }
}
