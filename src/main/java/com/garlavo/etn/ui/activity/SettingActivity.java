/*
 * Shows the settings preference fragment in R.id.container, using one of two header styles.
 * Tablets get a close label and a title view. Other devices get a second theme and a toolbar
 * title. Up navigation and the close label first pop any pages on the fragment back stack and
 * restore the settings title. Default up handling runs only when the back stack is empty. Received
 * actions tell the fragment to refresh its sign-in state.
 */
package com.garlavo.etn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.util.UserAgentHelper;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.TBaseActivity;
import com.garlavo.etn.ui.fragment.SettingPreferenceFragment;

public class SettingActivity extends TBaseActivity implements View.OnClickListener {
    private TextView closeText;
    private TextView signInTitle;
    private SettingPreferenceFragment settingFragment;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        if(!UserAgentHelper.isTablet(this))
            setTheme(R.style.Second_AppTheme);
        setContentView(R.layout.activity_setting);
        if (UserAgentHelper.isTablet(this)) {
            // close_text and sign_in_title are only looked up on tablets, so they stay null on
            // other devices.
            closeText = (TextView) findViewById(R.id.close_text);
            closeText.setOnClickListener(this);
            closeText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.close"));

            signInTitle = (TextView) findViewById(R.id.sign_in_title);
            signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingsPageTitleKey"));
        } else {
            this.toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingsPageTitleKey"));
        }

        settingFragment = new SettingPreferenceFragment();
        // Drops the top back stack entry before replacing the container. commitAllowingStateLoss
        // does not throw if the state was already saved.
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, settingFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean result = true;
        // While pages are stacked, up pops one and returns false. The settings title is written
        // back to whichever title view this device uses: the toolbar on phones, signInTitle on
        // tablets.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            result = false;
            if (!UserAgentHelper.isTablet(this))
                this.toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingsPageTitleKey"));
            else
                signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("SettingsPageTitleKey"));

        } else
            result = super.onSupportNavigateUp();
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_text:
                // The close label goes through the same up logic, so it pops stacked pages before
                // leaving settings.
                onSupportNavigateUp();
                break;
        }
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        // settingFragment is set in onCreateActivity; the check skips the refresh when it has not
        // been created.
        if (null != settingFragment)
            settingFragment.updateSignInState();
    }
}
