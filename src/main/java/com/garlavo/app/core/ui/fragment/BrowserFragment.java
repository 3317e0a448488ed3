/*
 * Hosts a WebView that opens a URL taken from a BrowserConfig argument in one of two modes. In the
 * first, it has a navigation bar (back, forward, stop, refresh and an optional external-browser
 * button) and a bottom progress bar. In the second, it shows a bare page with a centered progress
 * bar. onActivityCreated runs initViews, configureWebSettings, loadArguments and loadUrl in that
 * order: the views must be found before settings and the client are applied, and loadArguments
 * must set url and the WebViewClient before the load starts. The client reports page start and
 * finish through the navigationListener field, which switches the buttons between their
 * in-progress and idle states.
 */
package com.garlavo.app.core.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlavo.app.core.R;
import com.garlavo.engine.ui.fragment.BaseFragment;

import java.io.Serializable;

public class BrowserFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView stopButton;
    private ImageView refreshButton;
    private ImageView externalBrowserButton;
    private ProgressBar bottomLoading;
    private ProgressBar centerLoading;
    private View navigationContainer;

    /**
     * The start URL from the config; it is not updated as the user navigates.
     */
    private String url;
    private NavigationListener navigationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        configureWebSettings();
        loadArguments();
        loadUrl();
    }

    @Override
    public void onDestroyView() {
        // Navigates to about:blank to drop the current page before destroy releases the WebView,
        // which must not be used after this.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }

        super.onDestroyView();
    }

    private void initViews() {
        View root = getView();

        navigationContainer = root.findViewById(R.id.webview_navigation_container);

        webView = (WebView) root.findViewById(R.id.webview);

        backButton = (ImageView) root.findViewById(R.id.back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        forwardButton = (ImageView) root.findViewById(R.id.forward_btn);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        refreshButton = (ImageView) root.findViewById(R.id.refresh_btn);
        if (refreshButton != null)
            refreshButton.setOnClickListener(this);

        stopButton = (ImageView) root.findViewById(R.id.stop_btn);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        externalBrowserButton = (ImageView) root.findViewById(R.id.external_browser_btn);
        if( externalBrowserButton!= null ) {
            externalBrowserButton.setOnClickListener(this);
        }

        bottomLoading = (ProgressBar) root.findViewById(R.id.browser_loading_buttom);
        centerLoading = (ProgressBar) root.findViewById(R.id.browser_loading_center);

        // Page start maps to updateButtonsLoaded and page finish to updateButtonsLoading; those
        // methods define the state each one sets.
        navigationListener = new NavigationListener() {
            @Override
            public void onLoadStarted() {
                BrowserFragment.this.updateButtonsLoaded();
            }

            @Override
            public void onLoadFinished() {
                BrowserFragment.this.updateButtonsLoading();
            }
        };
    }

    /**
     * Sets the idle state: back and forward follow the WebView history, stop is disabled and
     * refresh is shown and enabled. The back, forward, stop and refresh buttons must all exist in
     * the layout for this to run.
     */
    protected void updateButtonsLoading(){
        if (webView != null && webView.canGoBack()) {

            backButton.setEnabled(true);
        }else {
            backButton.setEnabled(false);
        }

        if (webView != null && webView.canGoForward()) {

            forwardButton.setEnabled(true);
        }else {
            forwardButton.setEnabled(false);
        }

        stopButton.setEnabled(false);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(true);
    }

    /**
     * Sets the in-progress state: back and forward still follow history, stop is enabled and
     * refresh is hidden and disabled until the page finishes.
     */
    protected void updateButtonsLoaded(){
        if (webView != null && webView.canGoBack()) {

            backButton.setEnabled(true);
        }else {
            backButton.setEnabled(false);
        }

        if (webView != null && webView.canGoForward()) {

            forwardButton.setEnabled(true);
        }else {
            forwardButton.setEnabled(false);
        }

        stopButton.setEnabled(true);

        refreshButton.setVisibility(View.GONE);
        refreshButton.setEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage let script-driven pages run; wide viewport with overview
            // mode zooms the page out so its full width fits the screen.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            //去掉滚动条
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollbarOverlay(true);

        }
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // No arguments at all fall back to loading-only mode, but arguments without a config leave
        // url null, so loadUrl does nothing and no client is installed.
        if (args != null) {
            BrowserConfig cfg = (BrowserConfig) args.getSerializable("com.garlavo.app.core.ui.fragment.EXTRA_BROWSER_CONFIG");
            if (cfg != null) {
                this.url = cfg.url;
                if (cfg.navigable) {
                    setupWebView(cfg.externalBrowserAllowed);
                } else {
                    setupLoadingOnly();
                }
            }
        }else {
            setupLoadingOnly();
        }
    }

    /**
     * Navigable mode shows the navigation bar, hides the centered spinner and installs a client
     * that uses the bottom progress bar; the external-browser button is shown only when the config
     * allows it.
     */
    private void setupWebView(boolean needExtBrowser){
        if (navigationContainer != null) {
            navigationContainer.setVisibility(View.VISIBLE);
        }
        if (centerLoading != null) {
            centerLoading.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setWebViewClient(new BrowserWebViewClient(true));
        }
        if( externalBrowserButton != null ) {
            if( needExtBrowser ) {
                externalBrowserButton.setVisibility(View.VISIBLE);
            }
            else {
                externalBrowserButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loading-only mode hides the navigation bar and uses the centered spinner as the progress
     * indicator.
     */
    private void setupLoadingOnly(){
        if (navigationContainer != null) {
            navigationContainer.setVisibility(View.GONE);
        }
        if (centerLoading != null) {
            centerLoading.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.setWebViewClient(new BrowserWebViewClient(false));
        }
    }

    private void loadUrl() {
        // An empty or null url, or a layout without a WebView, skips the load.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            // Refresh is hidden as soon as navigation is requested, ahead of the onPageStarted
            // callback.
            refreshButton.setVisibility(View.GONE);
            if (webView != null) {
                webView.goBack();
            }
        } else if (id == R.id.forward_btn) {
            refreshButton.setVisibility(View.GONE);
            if (webView != null) {
                webView.goForward();
            }
        } else if (id == R.id.refresh_btn) {
            refreshButton.setVisibility(View.GONE);
            if (webView != null) {
                webView.reload();
            }
        } else if (id == R.id.stop_btn) {
            if (webView != null) {
                webView.stopLoading();
            }
            // The listener is called directly to restore the idle button state right after
            // stopping.
            navigationListener.onLoadFinished();
        } else if (id == R.id.external_browser_btn) { // 点击用外置浏览器按钮，打开外置浏览器
            openInExternalBrowser();
        }
    }

    /**
     * Opens the configured start URL, not the page currently shown, because url is only set from
     * the config.
     */
    private void openInExternalBrowser() {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Chooses its progress bar once, at construction: the bottom bar in navigable mode, the
     * centered one otherwise. Either may be null if the layout lacks it, which every callback
     * checks.
     */
    private class BrowserWebViewClient extends WebViewClient {

        private ProgressBar progressBar;
        private boolean needNav;

        public BrowserWebViewClient(boolean needNav){
            this.needNav = needNav;
            selectProgressBar();
        }

        private void selectProgressBar(){
            if (needNav) {
                progressBar = bottomLoading;
            } else {
                progressBar = centerLoading;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true, so navigation stays inside
            // the fragment instead of going to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (navigationListener != null) {
                navigationListener.onLoadStarted();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressBar != null) {
                // INVISIBLE hides the bar but keeps its space in the layout; the WebView is made
                // visible so an error page is still shown.
                progressBar.setVisibility(View.INVISIBLE);
            }
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            view.setVisibility(View.VISIBLE);
            // Returning the buttons to idle lets back and forward reflect the history that now
            // includes this page.
            if (navigationListener != null) {
                navigationListener.onLoadFinished();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    private interface NavigationListener {
        void onLoadStarted();
        void onLoadFinished();
    }

    /**
     * Serializable so it can travel in the argument bundle under the EXTRA_BROWSER_CONFIG key read
     * by loadArguments; the fixed serialVersionUID keeps serialized instances compatible while the
     * fields stay the same.
     */
    public static final class BrowserConfig implements Serializable{

        private static final long serialVersionUID = 4621662490345212030L;

        public String url;
        public boolean navigable;
        public boolean externalBrowserAllowed;
    }
}
