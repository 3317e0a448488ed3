/*
 * Keeps a web view that is found and configured lazily. requestSetup marks a setup as pending, and
 * initWebView, reached from onViewCreated or getWebView, looks up the web_view id in the
 * fragment's view and passes it to configureWebView once. onDestroyView marks a setup as pending
 * again, so each new view gets configured in turn.
 */
package com.garlavo.etn.ui.fragment.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlavo.etn.R;

public class AppBaseWebViewFragment extends TBaseFragment {
    protected WebView webView;

    /**
     * True while the current view's web view has not yet been looked up and configured.
     */
    private boolean pendingSetup;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestSetup();
        initWebView();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        requestSetup();
        super.onDestroyView();
    }

    /**
     * Before the view exists this returns the previous web view or null, and the setup stays
     * pending.
     */
    public WebView getWebView() {
        initWebView();
        return webView;
    }

    protected void requestSetup() {
        pendingSetup = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView webView, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    protected WebView findWebView(View root) {
        final View view = root.findViewById(R.id.web_view);
        // A missing view or a view of another type gives null, and configureWebView is then
        // skipped.
        return view instanceof WebView ? (WebView) view : null;
    }

    // Looks up and configures the web view once a setup is pending and the view exists.
    private final void initWebView() {
        if (pendingSetup) {
            final View root = getView();
            if (root != null) {
                pendingSetup = false;
                webView = findWebView(root);
                if (webView != null) {
                    configureWebView(webView, webView.getSettings());
                }
            }
        }
    }
}
