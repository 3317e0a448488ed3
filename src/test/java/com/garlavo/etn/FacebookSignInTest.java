/*
 * Signs in through the Facebook button by playing the browser's part. The settings screen opens
 * LoginActivity, whose button opens WebViewActivity on the backend's fbauth page. The test posts
 * the sign-in form itself with java.net.http, pulls the quoted arguments of the WebViewCallback
 * call out of the answer's script, and invokes the matching JavascriptInterface method on the
 * bridge registered as JSAppFunction. Going back from the browser and resuming the login screen
 * must then finish it, with a success toast and a stored token for the Facebook e-mail.
 */
package com.garlavo.etn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess.LocalizationLookup;
import com.garlavo.etn.application.manager.AccessManager;
import com.garlavo.etn.ui.activity.LoginActivity;
import com.garlavo.etn.ui.activity.WebViewActivity;
import com.garlavo.stub.backend.StubBackend;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook sign-in through the backend's web page in the in-app browser and its JavaScript bridge.
 * Robolectric's WebView runs no page, so the test plays the page: it posts the page's form to the
 * backend (the browser's own connection, apart from the app's cookies) and calls the bridge the way
 * the answer's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void signingInOnTheFacebookPageLinksTheDevice() throws Exception {
        StubBackend backend = TestApp.startBackend();
        SignInTest.openSettings().findPreference("key_sign_in").performClick();
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login screen is built from the started intent so the test holds its controller and
        // can later pause, stop, restart and resume it as the browser covers and uncovers it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();

        login.get().findViewById(R.id.facebook_login_btn).performClick();
        // Pausing and stopping the login screen mirrors the browser covering it.
        login.pause().stop();
        WebViewActivity web = TestApp.next(WebViewActivity.class);
        WebView page = web.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The url message shows the loaded address if it does not point at the backend's fbauth
        // path.
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "/secure/fbauth"));

        // the page: the user signs in on its form, and the answer's script calls the bridge
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("email=fb%40example.com&password=secret4")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The lazy group stops at the first closing parenthesis and semicolon, so only the first
        // WebViewCallback call in the answer is used.
        Matcher call = Pattern.compile("WebViewCallback\\((.*?)\\);").matcher(answer.body());
        assertTrue(answer.body(), call.find());
        List<String> args = new ArrayList<>();
        // Only double-quoted arguments are collected, in order; a call WebViewCallback("a","b")
        // gives args [a, b].
        for (Matcher arg = Pattern.compile("\"([^\"]*)\"").matcher(call.group(1)); arg.find(); ) {
            args.add(arg.group(1));
        }
        Object bridge = shadowOf(page).getJavascriptInterface("JSAppFunction");
        // The method is picked by name, annotation and argument count, so an overload with another
        // parameter count is skipped; every collected argument is passed as a String.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals("WebViewCallback") && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == args.size()) {
                method.invoke(bridge, args.toArray());
            }
        }

        // Back closes the browser; restarting and resuming the login screen lets it act on the
        // bridge's result on return, as on a device.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        login.restart().resume();
        TestApp.await(login.get()::isFinishing);

        assertEquals(LocalizationLookup.getLocalizedValue("nl.core.devicelinking.loginsuccess"), ShadowToast.getTextOfLatestToast());
        assertTrue(AccessManager.NLAccess.hasStoredToken());
        assertEquals("fb@example.com", AccessManager.NLAccess.getUserName());
    }
}
