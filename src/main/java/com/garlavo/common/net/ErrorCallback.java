/*
 * Callback for a failed request, given a method string, the exception and an integer request ID.
 */
package com.garlavo.common.net;

public interface ErrorCallback {
    void onError(String method, Exception e, int requestId);
}
