/*
 * Shows the registration screen. Each create puts a new RegisterFragment into the container, and
 * each start sets the title, in the toolbar on phones or in the layout's title view on tablets.
 * The close link finishes the activity. The is_purchase extra passed to start is kept in
 * isFromPurchase, and when any action reaches onActionReceived the activity finishes, first
 * setting result code 1101 if the flag is true.
 */
package com.garlavo.etn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.R;
import com.garlavo.etn.ui.activity.base.TBaseActivity;
import com.garlavo.etn.ui.fragment.RegisterFragment;
import com.garlavo.util.UserAgentHelper;

public class RegisterActivity extends TBaseActivity implements View.OnClickListener {
    private TextView closeText;
    private TextView signInTitle;
    /**
     * Read from is_purchase on create and on each new intent; it only decides whether
     * onActionReceived sets a result.
     */
    private boolean isFromPurchase;

    public static void start(Context context, boolean isFromPurchase) {
        // A null context is ignored, so nothing starts.
        if (context != null) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.putExtra("is_purchase", isFromPurchase);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPurchaseExtra(intent);
    }

    private void loadPurchaseExtra(Intent intent) {
        // The field is overwritten only when the extra is present, so it keeps false or its
        // earlier value otherwise.
        if (null != intent && intent.hasExtra("is_purchase"))
            isFromPurchase = intent.getBooleanExtra("is_purchase", false);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Only tablet layouts are searched for these views, so on phones signInTitle stays null
        // and onStart uses the toolbar instead.
        if (UserAgentHelper.isTablet(this)) {
            closeText = (TextView) this.findViewById(R.id.close_text);
            closeText.setOnClickListener(this);
            closeText.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("nl.ui.close"));

            signInTitle = (TextView) this.findViewById(R.id.sign_in_title);
        }
        // Uses replace on every create, so after recreation the restored fragment is swapped for a
        // fresh RegisterFragment.
        showRegisterFragment();

        // Read after the fragment is committed; the flag is used only later, in onActionReceived.
        loadPurchaseExtra(getIntent());

    }

    private void showRegisterFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new RegisterFragment())
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again whenever the user returns to this screen.
        if (!UserAgentHelper.isTablet(this)) {
            toolbar.setTitle(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("Register_Navi_Title"));
        } else {
            signInTitle.setText(ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("Register_Navi_Title"));

        }
    }

    @Override
    public void onClick(View v) {
        // The close link is the only view that registers this listener, so any click finishes the
        // screen.
        finish();
    }

    @Override
    public void onDestroyActivity() {
        super.onDestroyActivity();
    }

    @Override
    protected void onActionReceived(Intent intent) {
        super.onActionReceived(intent);
        if (isFromPurchase) {
            // The result is set before finish so the caller receives it; without the purchase flag
            // no result is set.
            setResult(1101);
        }
        finish();
    }
}
