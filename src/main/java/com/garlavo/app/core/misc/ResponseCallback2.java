package com.garlavo.app.core.misc;

import com.android.volley.Response;

/**
 * One object implementing both Response.ErrorListener and Response.Listener<T>, so it can fill either role.
 */
public interface ResponseCallback2<T> extends Response.ErrorListener, Response.Listener<T> {

}
