package com.garlavo.etn;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;

/**
 * The taps of a sign-in from the main screen: the settings menu item, its sign-in item, the login form.
 */
final class SignIn {

    private SignIn() {
    }

    /** Signs in from the settings screen and returns that screen once the login screen has closed. */
    static SettingActivity fromSettings(MainActivity main, String email, String password) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity settings = TestApp.next(SettingActivity.class);
        preferences(settings).findPreference("key_sign_in").performClick();
        LoginActivity login = TestApp.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        TestApp.await(login::isFinishing);
        return settings;
    }

    static PreferenceFragmentCompat preferences(SettingActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
    }
}
