/*
 * Shows AppInfoDialogFragment as a full screen. onCreateContent sets a layout that holds a
 * container, titles the toolbar with the localized app-info string, and places the fragment with
 * the same title.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.dialog.AppInfoDialogFragment;

/**
 * App and device information with the support e-mail button (AppInfoDialogFragment).
 */
public class AppInfoActivity extends AppBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppInfoActivity.class));
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_register);
        String title = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.appinfotitle");
        // The inherited toolbar may be null; the title then reaches only the fragment.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AppInfoDialogFragment.newInstance(title)).commit();
        }
    }
}
