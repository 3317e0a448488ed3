/*
 * Sets up the password-reset screen in the register layout, titles the toolbar with a string
 * looked up by localization key, and adds the fragment only on first creation.
 */
package com.garlavo.etn.ui.activity;

import android.os.Bundle;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.AppBaseActivity;
import com.garlavo.etn.ui.fragment.ForgotPwdFragment;

/**
 * Password reset: hosts ForgotPwdFragment, which closes this screen once the mail is sent.
 */
public class ForgotPwdActivity extends AppBaseActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (toolbar != null) {
            toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ForgotPasswordPageTitleKey"));
        }
        // Guarded so that a recreated activity keeps the fragment the fragment manager restored
        // instead of swapping in a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ForgotPwdFragment()).commit();
        }
    }
}
