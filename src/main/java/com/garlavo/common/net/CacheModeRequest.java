/*
 * Lets a request pick its CachePolicyNetwork fallback mode; zero defers to the default.
 */
package com.garlavo.common.net;

public interface CacheModeRequest {
    int getRequestCacheMode();
}
