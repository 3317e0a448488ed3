/*
 * Opens the in-app browser on pages served by StubBackend. After signing in through the settings
 * screen, the FAQ row opens WebViewActivity. Its WebView loads the FAQ URL with the backend's
 * JSESSIONID in the WebView cookie store and handles links to the same host itself. The second
 * test opens WebViewNoToolbarActivity directly with a URL and title as extras, then checks the
 * loaded URL, zoom support and the title.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garlavo.etn.ui.activity.SettingActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.etn.ui.activity.WebViewNoToolbarActivity;
import com.garlavo.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser on the backend's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void aSignedInUsersFaqPageLoadsWithTheBackendSessionAndItsLinksStayInside() throws Exception {
        TestApp.startBackend();
        SettingActivity settings = SettingsTest.openSettings();
        // Signing in gives the session whose JSESSIONID cookie the FAQ page must carry.
        SettingsTest.signIn(settings, "ann@example.com", "secret1");
        SettingsTest.row(settings, "key_questions").performClick();

        WebViewActivity browser = TestApp.next(WebViewActivity.class);
        WebView web = SettingsTest.findWebView(browser.getWindow().getDecorView());
        String faq = "http://localhost:18080/pages/faq.html";
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());
        // The cookie string doubles as the failure message, so a failure shows what the WebView
        // cookie store held.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(faq)), String.valueOf(CookieManager.getInstance().getCookie(faq)).contains("JSESSIONID="));

        String terms = "http://localhost:18080/pages/terms.html";
        // true means the client handled the link itself, and the next line shows it loaded the
        // page in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, terms));
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theBrowserWithoutToolbarLoadsThePageWithZoom() throws Exception {
        TestApp.startBackend();
        // Brings the app to its main screen before the browser activity is opened directly.
        TestApp.launchToMain();
        String privacy = "http://localhost:18080/pages/privacy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewNoToolbarActivity.class)
                .putExtra("web_url", privacy).putExtra("actionbar_title", "Privacy");
        // setup drives the activity through create, start and resume, so the page load has been
        // issued when it returns.
        WebViewNoToolbarActivity browser = Robolectric.buildActivity(WebViewNoToolbarActivity.class, intent).setup().get();

        WebView web = SettingsTest.findWebView(browser.getWindow().getDecorView());
        assertEquals(privacy, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().supportZoom());
        assertEquals("Privacy", browser.getTitle().toString());
    }
}
