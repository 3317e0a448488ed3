/*
 * Looks up the cookies stored for the URL configured under "nl.service.app" and returns the value
 * of the first cookie named JSESSIONID, or null when the list is null, empty or has no such
 * cookie.
 */
package com.garlavo.app.core.helper;

import android.text.TextUtils;

import com.garlavo.common.CookieUtils;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class SessionHelper {
    public static String getSessionId() {
        List<HttpCookie> list = CookieUtils.getCookies(URI.create(ConfigurationAccess.getUrl("nl.service.app")));
        if (list != null && !list.isEmpty()) {
            for (HttpCookie httpCookie : list) {
                if (TextUtils.equals(httpCookie.getName(), "JSESSIONID")) {
                    return httpCookie.getValue();
                }
            }
        }
        return null;
    }
}
