/*
 * Tests the settings screen opened from the main screen's menu, against the backend that each test
 * starts. Rows are found by preference key through the fragment's RecyclerView and its adapter's
 * position callback, scrolled into view and then clicked as a user would. The tests check the
 * terms page, the app-info mail and that push stays enabled until both push switches are off.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.ui.activity.AppInfoActivity;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.MainActivity;
import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.stub.backend.StubBackend;
import com.urbanairship.UAirship;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings from the main screen's menu: the backend's pages, app info, push switches (sign in and out: SignInTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** Opens the settings from the main screen's menu. */
    static SettingActivity openSettings() throws Exception {
        MainActivity main = TestApp.launchToMain();
        // clickMenuItem returns whether the item was handled, and the settings screen must then be
        // the next started activity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        return TestApp.next(SettingActivity.class);
    }

    /** Where the settings list shows the preference with this key; negative when it does not. */
    static int position(SettingActivity settings, String key) {
        // The fragment in the container must be a PreferenceFragmentCompat, and its adapter must
        // implement the position callback, or the casts throw.
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        return ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
    }

    /** The row of the preference with this key; null when the settings do not show it. */
    static View row(SettingActivity settings, String key) throws InterruptedException {
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // Positions are looked up only once the list has bound rows.
        TestApp.await(() -> list.getChildCount() > 0);
        int position = position(settings, key);
        if (position < 0) {
            return null;
        }
        // RecyclerView creates views only for rows near the visible range, so the row is scrolled
        // to and its holder awaited before it is read.
        list.scrollToPosition(position);
        TestApp.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in on the login screen the settings open, the way a user types it. */
    static void signIn(SettingActivity settings, String email, String password) throws InterruptedException {
        // performClick returns true only when the row has a click listener, so a row without a
        // handler fails here.
        assertTrue(row(settings, "key_sign_in").performClick());
        LoginActivity login = TestApp.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Returns only after a token is stored, so callers find the user signed in.
        TestApp.await(AccessManager.NLAccess::hasStoredToken);
    }

    @Test
    public void termsPageAndAppInfoOpenFromTheSettings() throws Exception {
        TestApp.startBackend();
        SettingActivity settings = openSettings();
        assertNotNull(row(settings, "key_sign_in"));
        // While signed out, the settings show sign-in and leave out sign-out, so row returns null
        // for sign-out.
        assertNull(row(settings, "key_sign_out"));

        row(settings, "key_terms_of_use").performClick();
        WebViewActivity browser = TestApp.next(WebViewActivity.class);
        WebView web = findWebView(browser.getWindow().getDecorView());
        // The WebView is found by searching the window's view tree, and its shadow records the
        // last URL it was asked to load.
        assertEquals("http://localhost:18080/pages/terms.html", shadowOf(web).getLastLoadedUrl());

        row(settings, "key_appinfo").performClick();
        AppInfoActivity info = TestApp.next(AppInfoActivity.class);
        RecyclerView rows = info.findViewById(R.id.list_view);
        TestApp.await(() -> rows.getChildCount() > 0);
        // The send button sits on the last row, which only has a view once it is scrolled to.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestApp.await(() -> info.findViewById(R.id.btn_send) != null);
        info.findViewById(R.id.btn_send).performClick();
        // The started intent carries the mail intent in its EXTRA_INTENT extra, as a chooser does,
        // and that inner intent is unwrapped here.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body text doubles as the failure message, so a failed check shows what was sent.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("android_15"));
    }

    @Test
    public void turningBothPushSwitchesOffTurnsPushOff() throws Exception {
        TestApp.startBackend();
        SettingActivity settings = openSettings();
        SwitchCompat news = row(settings, "key_push_notification").findViewById(R.id.switch_widget);
        SwitchCompat live = row(settings, "key_n_liveevents").findViewById(R.id.switch_widget);
        assertTrue(news.isChecked() && live.isChecked());

        news.performClick();
        // With one switch still on, push stays enabled; only turning off the second switch turns
        // push off.
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());
        live.performClick();
        assertFalse(UAirship.shared().getPushManager().isPushEnabled());
    }

    /** What the stand-in backend answers to this path. */
    static JSONObject backend(String path) throws Exception {
        // The path is appended to the fixed local address, and try-with-resources closes the
        // stream even when parsing fails.
        try (java.io.InputStream in = new java.net.URL("http://localhost:18080" + path).openStream()) {
            // The whole body is read and decoded as UTF-8; a body that is not a JSON object makes
            // the JSONObject constructor throw.
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    static WebView findWebView(View view) {
        // Depth-first in child order: the view itself is checked before its descendants, the first
        // WebView found wins, and null is returned when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
