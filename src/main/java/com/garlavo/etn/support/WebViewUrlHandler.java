/*
 * Loads a URL into a WebView unless its scheme is nhl, holding the activity and media item in
 * fields only while the call runs.
 */
package com.garlavo.etn.support;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;

import com.garlavo.common.error.LegacyException;

public class WebViewUrlHandler {
    private static long lastTimestamp = 0;
    public Object mediaItem;
    private Activity activity;

    public void handleUrl(final WebView webView, String urlStr, final Activity activity, Object mediaItem) throws LegacyException, Resources.NotFoundException {
        this.activity = activity;
        this.mediaItem = mediaItem;
        Uri uri = Uri.parse(urlStr);
        uri.getHost();
        String scheme = uri.getScheme();

        // URLs with the "nhl" scheme are not loaded into the web view
        if(!"nhl".equalsIgnoreCase(scheme)){
            webView.loadUrl(urlStr);
        }

        // Clearing both fields means mediaItem reads null whenever handleUrl is not running.
        this.activity = null;
        this.mediaItem = null;
    }


}
