/*
 * Browser panel that inflates a WebView, a centre NLProgressBar and an NLWebViewController, and
 * colours them with an accent taken from XML or from the theme's colorPrimary. It acts as the
 * controller's callback, forwarding each button to the WebView. Load progress shows on the
 * controller when the controller is visible, and on the centre bar otherwise. After each page
 * finishes, injected JavaScript rewrites new-window links so that PageClient hands them to an
 * external app through an ACTION_VIEW intent. The external button does the same with the URL of
 * the last page started.
 */
package com.garlavo.android.nlwidgetkit.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;

public class NLWebView extends RelativeLayout implements NLWebViewController.WebViewCallback {

    private WebView webView;
    /**
     * URL from the most recent onPageStarted; openInBrowser hands it to an external app.
     */
    private String pendingUrl;

    private int activeColor;
    private NLProgressBar loadingBar;
    private NLWebViewController controller;
    /**
     * Chooses where loading state appears: on the controller when true, on the centre loadingBar
     * when false.
     */
    private boolean controllerVisible = true;

    public NLWebView(Context context) {
        super(context);
        // Order matters here. initView inflates the layout and sets activeColor, bindViews then
        // applies that colour, and setupWebView needs the webView that bindViews found.
        initView(null);
        bindViews();
        setupWebView();
    }

    public NLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public NLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Android calls this only after XML inflation. An NLWebView built in code binds
        // webView, controller and loadingBar in its single-argument constructor instead.
        super.onFinishInflate();
        bindViews();
        setupWebView();
    }

    private void initView(final AttributeSet attrs) {
        inflate(getContext(), R.layout.comp_webview, this);
        readAttributes(attrs);
    }

    private void readAttributes(final AttributeSet attr) {
        if (attr == null) {
            getThemeAttribute();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.NLWebView, 0, 0);
            if (a.hasValue(R.styleable.NLWebView_hasController)) {
                // Without this attribute the controller stays visible.
                controllerVisible = a.getBoolean(R.styleable.NLWebView_hasController, true);
            }
            if (a.hasValue(R.styleable.NLWebView_controllerActiveColor)) {
                activeColor = a.getColor(R.styleable.NLWebView_controllerActiveColor, Color.WHITE);
                // An explicit white is treated as unset and replaced by the theme colour, so white
                // cannot be chosen as the accent.
                if (activeColor == Color.WHITE) {
                    getThemeAttribute();
                }
            } else {
                getThemeAttribute();
            }
            a.recycle();
        }
    }

    private void getThemeAttribute() {
        // Resolves colorPrimary from the context's theme. If the theme lacks it, the accent
        // becomes transparent.
        TypedArray a = getContext().obtainStyledAttributes(null, new int[]{R.attr.colorPrimary});
        try {
            int baseColor = a.getColor(0, Color.TRANSPARENT);
            activeColor = baseColor;
        } finally {
            a.recycle();
        }
    }

    private void bindViews() {
        loadingBar = (NLProgressBar) findViewById(R.id.nl_browser_loading_center);
        loadingBar.setColor(activeColor);

        webView = (WebView) findViewById(R.id.nl_inner_webview);

        controller = (NLWebViewController) findViewById(R.id.nl_webview_controller);
        controller.setVisibility(controllerVisible ? VISIBLE : GONE);
        // Registers this view as the receiver of the controller's button presses.
        controller.setupColorAndCallback(activeColor, this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Nothing is configured if the layout has no WebView with this id.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new PageClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(true);
        // setJSCallback is an empty hook, called last, after JavaScript is enabled and the client
        // is set, so a subclass can add to the finished WebView.
        setJSCallback(webView);
    }

    protected void setJSCallback(WebView webView) {

    }

    public void setControllerStatus(boolean show) {
        controllerVisible = show;
        // updateLoadingState reads controllerVisible, so switching this also moves later loading
        // feedback between the controller and the centre bar.
        controller.setVisibility(show ? VISIBLE : GONE);
    }

    private void openPendingUrl() {
        openExternalUrl(pendingUrl);
    }

    private void openExternalUrl(final String pendingUrl) {
        // Null or empty URLs, such as before any page has started, are ignored.
        if (!TextUtils.isEmpty(pendingUrl)) {
            Uri url = Uri.parse(pendingUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this URL, so it is ignored.
            }
        }
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
        if (!controllerVisible) {
            loadingBar.setVisibility(View.GONE);
        } else {
            // Shows the same not-loading state as updateLoadingState(false).
            controller.setWebViewState(false, webView.canGoBack(), webView.canGoForward());
        }
    }

    @Override
    public void openInBrowser() {
        openPendingUrl();
    }

    private class PageClient extends WebViewClient {

        private void updateLoadingState(boolean loading) {
            if (!controllerVisible) {
                loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            } else {
                controller.setWebViewState(loading, webView.canGoBack(), webView.canGoForward());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links rewritten with the "newtab:" prefix open in an external browser
            if (!TextUtils.isEmpty(url) && url.startsWith("newtab:")) {
                // Index 7 is the length of "newtab:", so realUrl is the link's original href.
                String realUrl = url.substring(7, url.length());
                openExternalUrl(realUrl);
            } else {
                // Other URLs load in this WebView. Returning true means the WebView does not also
                // handle the navigation itself.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pendingUrl = url;
            updateLoadingState(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            updateLoadingState(false);

            // Makes sure the WebView is shown after a failed load, as it is after a finished one.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateLoadingState(false);

            view.setVisibility(View.VISIBLE);

            // For each a element whose target is _blank, sets target to _self and prefixes href
            // with "newtab:". Because the target changes, a later run on the same page does not
            // prefix a link twice.
            view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }
}
