/*
 * Shows one web page whose browser options come either from a serialized options object put in the
 * arguments by newInstance, or from the parameters of a menu item. onCreate resolves the options
 * first, because super.onViewCreated configures the web view through configureWebView and that
 * method reads them. Only then are the progress bar and navigation toolbar built and the link
 * loaded, with PDF links rewritten and a session cookie set for links on the service host. The web
 * view client hands every clicked link to WebViewUrlHandler, and page events drive the progress
 * bar and the toolbar's loading state.
 */
package com.garlavo.etn.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.common.CookieUtils;
import com.garlavo.common.error.LegacyException;
import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.engine.ui.view.ViewUtils;
import com.garlavo.etn.R;
import com.garlavo.etn.bean.FbLoginResult;
import com.garlavo.etn.bean.browser.BrowserOptions;
import com.garlavo.etn.bean.browser.BrowserOptions.InternalBrowserOptions;
import com.garlavo.etn.support.WebViewUrlHandler;
import com.garlavo.etn.tracking.TrackingParams;
import com.garlavo.etn.ui.fragment.base.AppBaseWebViewFragment;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class WebViewFragment extends AppBaseWebViewFragment implements FbLoginResult.OnFBLogInFinishListener {
    private ProgressBar progressBar;
    private NavigationToolbar navigationToolbar;
    private InternalBrowserOptions browserOptions;
    /**
     * Never assigned here, so it reaches WebViewUrlHandler.handleUrl as null unless set elsewhere.
     */
    private Object menuData;
    private Activity activity;
    private WebViewUrlHandler urlHandler;
    private boolean homeState = false;
    /**
     * Attached in configureWebView, which runs during super.onViewCreated before initViews, so its
     * callbacks can fire while progressBar and navigationToolbar are still null; showLoading and
     * hideLoading check for that.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never loads the clicked URL itself; the handler
            // decides what happens. LegacyException and Resources.NotFoundException are printed
            // and swallowed.
            try {
                try {
                    urlHandler.handleUrl(view, url, getActivity(), menuData);
                } catch (LegacyException e) {
                    e.printStackTrace();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title callback reaches super only when flag 8 is set in the options.
            if (browserOptions != null && browserOptions.checkFlags(8)) {
                if (browserOptions != null) {
                    super.onReceivedTitle(view, title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
        }
    };

    /**
     * Extras are copied first, so the three fixed keys written after them win over extras with the
     * same names. PARAMS_MODE 1 makes resolveOptions read the serialized options instead of
     * building them from a menu.
     */
    public static WebViewFragment newInstance(InternalBrowserOptions options, Bundle extras) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        String playerId;
        String title;
        if(extras != null && extras.size() > 0){
            arguments.putAll(extras);
            playerId = extras.getString("playerId");
            title = extras.getString("title");
        }
        arguments.putInt("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.PARAMS_MODE", 1);
        arguments.putSerializable("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.BROWSER_OPTIONS", options);
        arguments.putBoolean("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.IS_HOME_STATE", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. Options are resolved in onCreate because
        // configureWebView, reached from onViewCreated, depends on them.
        browserOptions = resolveOptions();
        // Defaults to false when the key is absent, as it is for fragments not created through
        // newInstance.
        homeState = getArguments().getBoolean("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.IS_HOME_STATE",false);
        activity = getActivity();
        urlHandler = new WebViewUrlHandler();
        init();
        setHasOptionsMenu(true);
    }
    /**
     * Returns the toString form of the JSESSIONID cookie stored for the service host. If several
     * match, the last one wins. It returns "" when the host is empty, no such cookie exists, or
     * the host is not a valid URI.
     */
    private String getSessionCookie(){
        try {
            String host = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app");
            String sessionCookie = "";
            if (!TextUtils.isEmpty(host)) {
                List<HttpCookie> cookies = CookieUtils.getCookies(new URI(host));
                for (HttpCookie httpCookie : cookies) {
                    if (TextUtils.equals(httpCookie.getName(), "JSESSIONID")) {
                        sessionCookie = httpCookie.toString();
                    }
                }
            }
            return sessionCookie;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void init() {

    }

    /**
     * Compares only the hosts, ignoring case, so the scheme, path and query can differ. An empty
     * link, an empty service URL, an unparsable value or a link with no host gives false.
     */
    private boolean isServiceLink(String link) {
        String host = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app");
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            String linkHost = new URI(link.trim()).getHost();
            String serviceHost = new URI(host.trim()).getHost();
            return linkHost != null && linkHost.equalsIgnoreCase(serviceHost);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The first argument is the URL the cookie is stored for in the WebView's CookieManager.
     * Cookies are switched on before the cookie is set.
     */
    private void setCookie(String host, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(host, cookie);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews calls getWebView, which returns the web view that super.onViewCreated has just
        // found and configured.
        initViews(view);
        // Fails if options could not be resolved, since browserOptions would be null.
        String link = browserOptions.getLink();
        if (link != null) {
            // PDF links are opened through the Google Docs viewer
            if(link.trim().toLowerCase().endsWith(".pdf") || link.trim().toLowerCase().indexOf(".pdf?") > -1){
                link = "http://docs.google.com/gview?embedded=true&url=" + link;
            }
        }

        // set cookie for links on the app's service host
        if (isServiceLink(link)) {
            setCookie(link, getSessionCookie());
        }
        getWebView().loadUrl(link);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    private void initViews(final View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setMax(100);


        navigationToolbar = new NavigationToolbar(view, getWebView());
        // Flag 2 controls whether the back, forward, refresh and stop bar is shown.
        navigationToolbar.setNavigationVisible(browserOptions.checkFlags(2));
    }
    @Override
    public boolean isReady() {
        // When the navigation bar is hidden (flag 2 not set), this consumes the call by stepping
        // back in the page history while there is history. Otherwise it falls through to the
        // parent.
        if (!browserOptions.checkFlags(2)) {
            WebView webView = getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.isReady();
    }

    @Override
    protected void configureWebView(WebView webView, WebSettings settings) {
        super.configureWebView(webView, settings);
        // JavaScript is also enabled by the parent; here it is set on webView.getSettings(), the
        // same settings object the parent receives.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        // Exposes an FbLoginResult bridge to page scripts under the sub-name. When the page
        // reports the login, onFBLogInFinish is called back.
        if(browserOptions.isNeedFBJsInterface()){
            webView.addJavascriptInterface(new FbLoginResult(this), browserOptions.getSubName());
        }
        // Flag 1 turns on zoom support, the built-in zoom controls, the wide viewport and overview
        // mode together, and turning it off disables all four.
        boolean showZoom = browserOptions.checkFlags(1);
        settings.setSupportZoom(showZoom);
        settings.setBuiltInZoomControls(showZoom);
        settings.setUseWideViewPort(showZoom);
        settings.setLoadWithOverviewMode(showZoom);
        webView.setWebChromeClient(webChromeClient);
    }

    protected void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (navigationToolbar != null) {
            navigationToolbar.updateLoadingState(true);
        }
    }
    protected void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (navigationToolbar != null) {
            navigationToolbar.updateLoadingState(false);
        }
    }

    void updateProgress(final int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Mode 0, the default when PARAMS_MODE is missing, builds options from the menu item. Any
     * other mode, such as the 1 from newInstance, reads the serialized options.
     */
    private InternalBrowserOptions resolveOptions() {
        Bundle args = getArguments();
        InternalBrowserOptions itemOptions = null;
        int mode = args.getInt("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.PARAMS_MODE", 0);
        if (mode == 0) {
            // options are built from the menu item's parameters
            itemOptions = new BrowserOptions.InternalBrowserOptions();

            // Starts from flags 1, 2 and 4, which are zoom, the navigation bar and one other bit,
            // before the menu's "browser" string is applied.
            itemOptions.addFlags(1);

            itemOptions.addFlags(2);

            itemOptions.addFlags(4);

            // Mode 0 requires a Menu2 under this key; a missing menu throws here.
            final Menu2 menu = (Menu2) args.get("com.garlavo.framework.intent.extra.MENU");
            final DataNode itemNode = menu.getParams();

            if (itemNode != null) {
                // A missing "url" or "browser" child is not checked before asString is called.
                itemOptions.setLink(itemNode.getChild("url").asString());
                itemOptions.setFlags(itemNode.getChild("browser").asString());
            }
        } else {
            itemOptions = (InternalBrowserOptions) args.getSerializable("com.garlavo.elevensports.ui.fragment.WebViewFragment.intent.extra.BROWSER_OPTIONS");
        }

        return itemOptions;
    }

    @Override
    public void onFBLogInFinish() {
        // TBaseFragment's receiver maps this action to onFbLoginFinish in every fragment whose
        // view is currently created.
        Intent intent = new Intent("fb_login_finish");
        getActivity().sendBroadcast(intent);
    }


    /**
     * Wraps the optional back, forward, refresh and stop controls. It reads history state from the
     * web view, so it must be built after the web view exists.
     */
    private static class NavigationToolbar {
        final View backButton, navigationBar, refreshButton, loadingView, stopButton, forwardButton;
        final WebView webView;

        /**
         * One listener serves all four buttons and dispatches on the clicked view's id.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (R.id.stop == v.getId()) {
                    webView.stopLoading();
                } else if (R.id.refresh == v.getId()) {
                    webView.reload();
                } else if (R.id.forward == v.getId()) {
                    webView.goForward();
                } else if (R.id.backward == v.getId()) {
                    webView.goBack();
                }
            }
        };

        NavigationToolbar(final View parent, final WebView webview) {
            webView = webview;

            stopButton = parent.findViewById(R.id.stop);
            loadingView = parent.findViewById(R.id.loading);
            refreshButton = parent.findViewById(R.id.refresh);
            forwardButton = parent.findViewById(R.id.forward);
            backButton = parent.findViewById(R.id.backward);
            navigationBar = parent.findViewById(R.id.navigation);

            ViewUtils.setClickListener(stopButton, clickListener);
            ViewUtils.setClickListener(refreshButton, clickListener);
            ViewUtils.setClickListener(forwardButton, clickListener);
            ViewUtils.setClickListener(backButton, clickListener);

            // Starts in the idle state: stop is disabled, the spinner is hidden and refresh is
            // shown.
            updateLoadingState(false);
        }

        void setNavigationVisible(final boolean visible) {
            navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Loading swaps the spinner in for refresh and enables stop. Back and forward are enabled
         * from the web view's current history each time this runs.
         */
        void updateLoadingState(final boolean loading) {
            stopButton.setEnabled(loading);
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            refreshButton.setVisibility(loading ? View.GONE : View.VISIBLE);
            forwardButton.setEnabled(webView.canGoForward());
            backButton.setEnabled(webView.canGoBack());
        }
    }

    @Override
    protected String getPageName() {
        // A non-empty sub-name, which is also the name of the page's JS bridge, is tracked as the
        // FB sign-in screen. Otherwise the inherited name is used, which is empty from
        // TBaseFragment, so page tracking is skipped.
        return !TextUtils.isEmpty(browserOptions.getSubName()) ? TrackingParams.ScreenName.FBSIGNIN.label : super.getPageName();
    }
}
