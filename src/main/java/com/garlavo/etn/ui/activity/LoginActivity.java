/*
 * Hosts the login screen. The static start helper puts an is_from_settings flag into the intent,
 * and loadIntentExtras copies it into a field on create and on each new intent. performAction,
 * reached through the ActionPresenter after the layout is set, passes that flag to a LoginFragment
 * in its arguments. Tablet layouts supply their own close link and title view, while phones put
 * titles in the toolbar. Any action delivered to onActionReceived finishes the screen, and
 * up-navigation pops the fragment back stack before deferring to the base class.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.presenter.ActionPresenter;
import com.garlavo.etn.presenter.ActionView;
import com.garlavo.etn.presenter2.BasePresenter;
import com.garlavo.etn.ui.activity.base.MVPBaseActivity;
import com.garlavo.etn.ui.fragment.LoginFragment;
import com.garlavo.util.UserAgentHelper;

public class LoginActivity extends MVPBaseActivity implements View.OnClickListener, ActionView, LoginFragment.OnLoginChangeListener {
    private final String tag = "LOGINACTIVITY";
    private FragmentTransaction transaction;
    private TextView closeText;
    private TextView signInTitle;
    /**
     * Set only from the is_from_settings extra: it stays false when the extra is absent, and an
     * intent without the extra leaves the previous value in place.
     */
    private boolean isFromSettings;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter so a subclass can supply a different presenter;
        // onCreateActivity casts it back to ActionPresenter, so the returned object must be one.
        return newPresenter();
    }

    public static void start(Context context, boolean isFromSettings) {
        // A null context is ignored, so no activity starts and nothing is reported.
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("is_from_settings", isFromSettings);
            context.startActivity(intent);
        }
    }


    protected ActionPresenter newPresenter() {
        return new ActionPresenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the flag through loadIntentExtras, which reads getIntent(); the intent argument
        // itself is not read here.
        loadIntentExtras();
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Extras must be loaded before runAction, because performAction copies isFromSettings into
        // the fragment arguments.
        loadIntentExtras();
        // Only tablet layouts are searched for close_text and sign_in_title, so on phones both
        // fields stay null; later code checks isTablet again before touching signInTitle.
        if (UserAgentHelper.isTablet(this)) {
            closeText = (TextView) this.findViewById(R.id.close_text);
            closeText.setOnClickListener(this);
            closeText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.close"));

            signInTitle = (TextView) this.findViewById(R.id.sign_in_title);
            signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));
        }

        ((ActionPresenter) presenter).runAction();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // The field is overwritten only when the extra is present, so the default false stands
        // otherwise.
        if (null != intent && intent.hasExtra("is_from_settings"))
            isFromSettings = intent.getBooleanExtra("is_from_settings", false);
    }

    @Override
    public void performAction() {
        // Phones get the title in the toolbar and tablets in the layout's own title view, matching
        // the views prepared in onCreateActivity.
        if (!UserAgentHelper.isTablet(this)) {
            toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.account.login"));
        } else {
            signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("etn.account.login"));
        }
        Fragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // The flag is passed under the same key it arrived with, so the fragment reads
        // is_from_settings from its arguments.
        bundle.putBoolean("is_from_settings", isFromSettings);
        fragment.setArguments(bundle);
        // The fragment is added without going on the back stack, so the back-stack check in
        // onSupportNavigateUp does not see it. A recreated activity keeps its restored fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        // Every action that reaches this activity closes it, after the base class has handled that
        // action.
        closeActivity();
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean isOk = false;
        // Only fragments pushed onto the back stack are popped here; the initial fragment was
        // never added to it, so with zero entries control passes to the base class.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (!UserAgentHelper.isTablet(this)) {
                toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));
            } else {
                signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.login"));

            }
            // After a pop the method returns false and resets the title to the nl.ui.login string
            // instead of the etn.account.login one set by performAction.
            isOk = false;
        } else {
            isOk = super.onSupportNavigateUp();
        }
        return isOk;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_text:
                // On phones the close link acts like up-navigation, which pops an inner fragment
                // first; on other devices it finishes directly.
                if (DeviceManager.NLDevices.isPhone()) {
                    onSupportNavigateUp();
                } else {
                    finish();
                }
                break;
        }
    }
}
