package com.garlavo.app.core.misc;

import com.android.volley.VolleyError;

/**
 * Single-method callback handed the error object as a VolleyError instance.
 */
public interface ErrorListener {
	public void onError(VolleyError error);
}
