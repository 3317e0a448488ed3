/*
 * Tests sign-in from the settings screen against the StubBackend. openSettings launches the app
 * and opens settings from the main menu. signIn taps the sign-in preference, fills LoginActivity's
 * form and clicks login, then returns the login screen without waiting. The tests check three
 * things: the token stored in AccessManager.NLAccess, which preferences the settings fragment
 * shows, and the backend's own verdict on the token through SettingsTest.backend. One test lets
 * the clock run past the session poll, then restarts the backend and expects the session to be
 * dropped.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.application.manager.ServiceManager;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in with e-mail and password from the settings screen, the backend's session poll, and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() {
        // Stops the backend each test started, so the next test's startBackend gets a fresh one.
        StubBackend.stop();
    }

    /** From the main screen's menu to the settings screen. */
    static PreferenceFragmentCompat openSettings() throws InterruptedException {
        // Launches the app on every call, so the backend must already be running. clickMenuItem
        // returns true only when the item was handled.
        MainActivity main = TestApp.launchToMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        SettingActivity settings = TestApp.next(SettingActivity.class);
        // The settings preferences live in the fragment hosted by R.id.container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps "sign in" in the settings, types the e-mail and password and taps the login button. */
    static LoginActivity signIn(PreferenceFragmentCompat settings, String email, String password) {
        // Needs the sign-in preference to be shown, that is, no one signed in. The login request
        // may still be pending when this returns, so callers wait on the returned activity.
        settings.findPreference("key_sign_in").performClick();
        LoginActivity login = TestApp.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void signInFromSettingsLinksTheDeviceAndSignOutUnlinksIt() throws Exception {
        TestApp.startBackend();
        PreferenceFragmentCompat settings = openSettings();
        LoginActivity login = signIn(settings, "ann@example.com", "secret1");
        // The login screen only finishes on a successful sign-in. Waiting for it orders the checks
        // below after the reply.
        TestApp.await(login::isFinishing);

        // The expected toast comes from the same localization key the app uses, so the check
        // doesn't depend on the language.
        assertEquals(LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"), ShadowToast.getTextOfLatestToast());
        assertTrue(AccessManager.NLAccess.hasStoredToken());
        // After sign-in the sign-in item is removed, and the name item's title shows the signed-in
        // e-mail.
        assertNull(settings.findPreference("key_sign_in"));
        assertEquals("ann@example.com", settings.findPreference("key_name").getTitle().toString());
        // A subscriber is offered no package; the backend knows the linked device until the sign-out.
        TestApp.await(() -> SettingsTest.position((SettingActivity) settings.getActivity(), "key_package") < 0);
        // The token is read before the sign-out because the sign-out clears it. The backend
        // answers "loginsuccess" for it while linked and "loginexpired" afterwards.
        String token = AccessManager.NLAccess.getStoredToken();
        assertEquals("loginsuccess", SettingsTest.backend("/secure/authenticate?token=" + token).getString("code"));

        // Sign-out completes asynchronously. The wait is for the token to go first, then for the
        // sign-in item to return, before checking that the sign-out item is gone.
        settings.findPreference("key_sign_out").performClick();
        TestApp.await(() -> !AccessManager.NLAccess.hasStoredToken());
        TestApp.await(() -> settings.findPreference("key_sign_in") != null);
        assertNull(settings.findPreference("key_sign_out"));
        assertEquals("loginexpired", SettingsTest.backend("/secure/authenticate?token=" + token).getString("code"));
    }

    @Test
    public void theSessionPollKeepsAValidSessionAndDropsOneTheBackendNoLongerKnows() throws Exception {
        TestApp.startBackend();
        LoginActivity login = signIn(openSettings(), "bob@example.com", "secret2");
        TestApp.await(login::isFinishing);
        // Each round of await idles the main looper for 100 ms, which advances Robolectric's
        // uptime clock. So 70 s pass in about 700 rounds, within await's limit of 1000. If linking
        // still holds afterwards, the polls in that span kept the session.
        long later = SystemClock.uptimeMillis() + 70000;
        TestApp.await(() -> SystemClock.uptimeMillis() > later);
        assertTrue(ServiceManager.getDefault().isLinking());

        // After the backend is stopped and started again, the test expects the next poll to
        // broadcast broadcast_session_time_out and linking to end. All sent broadcasts stay
        // recorded, so anyMatch finds it whenever it was sent.
        StubBackend.stop();
        TestApp.startBackend();
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "broadcast_session_time_out".equals(intent.getAction())));
        assertFalse(ServiceManager.getDefault().isLinking());
    }

    @Test
    public void anInvalidAddressOrAWrongPasswordShowsTheLoginErrorAndLinksNothing() throws Exception {
        TestApp.startBackend();
        // An address without a dot in its domain is refused before anything is sent.
        LoginActivity login = signIn(openSettings(), "ann@examplecom", "secret1");
        // Read right after the click, with no wait, because the address check happens on the click
        // itself.
        TextView error = login.findViewById(R.id.error_message);
        assertEquals(LocalizationLookup.getLocalizedValue("nl.validate.emailinvalid.devicelinking"), error.getText().toString());

        ((EditText) login.findViewById(R.id.email_input)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password_input)).setText("wrong");
        // The error is hidden so that the wait below only ends when the failed login shows it
        // again. Otherwise the invalid-address error from before would already be visible and
        // await would return at once.
        error.setVisibility(View.GONE);
        login.findViewById(R.id.login_btn).performClick();
        TestApp.await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginfailed"), error.getText().toString());
        // On a wrong password the login screen stays open and no token is stored.
        assertFalse(login.isFinishing());
        assertFalse(AccessManager.NLAccess.hasStoredToken());
    }
}
