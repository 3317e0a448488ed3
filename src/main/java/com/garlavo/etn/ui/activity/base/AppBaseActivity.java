package com.garlavo.etn.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garlavo.etn.helper.ActivityUtils;

/**
 * Base of the app's toolbar screens: the content is set in onCreateContent, after the base
 * creation; broadcast actions reach handleIntent.
 */
public class AppBaseActivity extends TBaseActivity {

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    public void onCreateContent(Bundle savedInstanceState) {

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showHomeAsUp(boolean show) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    public void hideSoftInput(View view) {
        ActivityUtils.hideKeyboard(this, view);
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        handleIntent(intent);
    }

    /**
     * Up closes the screen when no parent activity is declared.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (!super.onSupportNavigateUp()) {
            finish();
        }
        return true;
    }

    protected void handleIntent(Intent intent) {

    }

    protected void onCloseRequested() {

    }

    protected void closeOnError() {

    }
}
