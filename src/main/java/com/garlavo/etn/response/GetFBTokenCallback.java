/*
 * Narrows ResponseCallback to FBTokenResponse, redeclaring its three methods without changing
 * their signatures.
 */
package com.garlavo.etn.response;

import com.android.volley.VolleyError;

public interface GetFBTokenCallback extends ResponseCallback<FBTokenResponse> {

    @Override
    public void onError(VolleyError error);

    public void onResponse(FBTokenResponse response);

    @Override
    public void onNoConnectionError(String message);
}
