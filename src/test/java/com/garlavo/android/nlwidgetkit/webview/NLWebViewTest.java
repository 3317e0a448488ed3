/*
 * Checks that the wrapper's controller buttons call back, forward and reload on the inner WebView.
 * It also checks the load state: the controller hides refresh and enables stop, and clicking stop
 * reverses both.
 */
package com.garlavo.android.nlwidgetkit.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.nlwidgetkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NLWebViewTest {

    @Test
    public void controllerDrivesBackForwardRefreshAndStop() {
        NLWebView view = new NLWebView(RuntimeEnvironment.getApplication());
        // Run by hand, since nothing inflates this view, before its children are looked up by id.
        view.onFinishInflate();
        ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.nl_inner_webview));
        // Two history entries give the shadow WebView something to move back and forward through.
        web.pushEntryToHistory("http://localhost/a");
        web.pushEntryToHistory("http://localhost/b");
        NLWebViewController controller = (NLWebViewController) view.findViewById(R.id.nl_webview_controller);

        view.findViewById(R.id.nl_webview_back_btn).performClick();
        view.findViewById(R.id.nl_webview_forward_btn).performClick();
        view.findViewById(R.id.nl_webview_refresh_btn).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());

        // With the flags (true, false, false), refresh is hidden and stop is enabled; the stop
        // click below must restore refresh and disable stop.
        controller.setWebViewState(true, false, false);
        View refresh = view.findViewById(R.id.nl_webview_refresh_btn);
        View stop = view.findViewById(R.id.nl_webview_stop_btn);
        assertEquals(View.GONE, refresh.getVisibility());
        assertTrue(stop.isEnabled());
        stop.performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertFalse(stop.isEnabled());
    }
}
