/*
 * Base activity that sets up a shared toolbar, listens for login, logout, purchase and
 * Facebook-login broadcasts for as long as it lives, and lets fragments handle the back press
 * first. The broadcast receiver is registered in onCreateActivity and unregistered in
 * onDestroyActivity, and each broadcast goes to one of three empty hooks that subclasses override.
 * onContentChanged runs after a layout is set and turns a view with id toolbar into the support
 * action bar.
 */
package com.garlavo.etn.ui.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.helper.ActivityUtils;

import java.util.List;

public class TBaseActivity extends BaseActionBarActivity {

    protected BroadcastReceiver loginStateReceiver;

    protected Toolbar toolbar;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        ActivityUtils.setupActivity(this);
        DeviceManager.getDefault().adjustOrientation(this);

        // Sorts the four registered actions: the Facebook-login action goes to onFbLoginFinish,
        // the purchase-finished action to onPurchaseFinished, and the remaining two, login success
        // and logout success, go to onActionReceived with the intent so the subclass can read its
        // action.
        loginStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(TextUtils.equals("fb_login_finish", intent.getAction())) {
                    onFbLoginFinish();
                } else if(!TextUtils.equals(intent.getAction(), "com.univision.univisionnow.Purchase_Finished")){
                    onActionReceived(intent);
                } else {
                    onPurchaseFinished();
                }
            }
        };
        IntentFilter loginStateFilter = new IntentFilter();
        loginStateFilter.addAction("action_login_success");
        loginStateFilter.addAction("action_logout_success");
        loginStateFilter.addAction("com.univision.univisionnow.Purchase_Finished");
        loginStateFilter.addAction("fb_login_finish");
        registerReceiver(loginStateReceiver, loginStateFilter);
    }

    protected void onFbLoginFinish(){

    }

    protected void onActionReceived(Intent intent) {

    }

    protected void onPurchaseFinished() {

    }

    @Override
    public void onDestroyActivity() {
        super.onDestroyActivity();
        // Nulling the field after unregistering keeps a second call from unregistering again,
        // which Android rejects with an IllegalArgumentException.
        if (loginStateReceiver != null) {
            unregisterReceiver(loginStateReceiver);
            loginStateReceiver = null;
        }

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Layouts without a view of id toolbar skip the block and keep whatever action bar the
        // theme gives.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Blanks the toolbar's own title before it becomes the action bar.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Becomes true as soon as any BaseFragment's isReady returns true; fragments of other
        // types are never asked.
        boolean eventConsumed = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof BaseFragment) {
                    // Once one fragment consumes the event, the others are not asked
                    if (eventConsumed || ((BaseFragment) f).isReady()) {
                       eventConsumed = true;
                    }
                }
            }
        }
        // The activity handles back itself only when no fragment claimed the event, or when the
        // fragment list is null.
        if (!eventConsumed) {
            super.onBackPressed();
        }
    }
}
