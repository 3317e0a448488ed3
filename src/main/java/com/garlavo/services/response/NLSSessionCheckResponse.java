package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.Response;

/**
 * Session poll result: the server date, and whether the session still holds.
 */
public class NLSSessionCheckResponse extends Response {
    private String currentDate;

    public String getCurrentDate() {
        return currentDate;
    }

    /**
     * Only the explicit code "notloggedin" ends the session.
     */
    public boolean isLoggedIn() {
        return !TextUtils.equals("notloggedin", getCode());
    }
}
