package com.garlavo.app.core.misc;

import com.android.volley.v;

/**
 * Single-method callback handed the error object as a v instance.
 */
public interface ErrorListener {
	public void onError(v error);
}
