// Stand-in for com.google.android.gms.common.images.WebImage of Google Play services.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Keeps no width or height, unlike Play services' WebImage.
 */
public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "WebImage{" + url + "}";
    }
}
