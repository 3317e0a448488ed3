/*
 * Volley network layer that can answer a failed request with that request's stale cache entry
 * instead of throwing. performRequest asks resolveCacheMode which fallback applies. Depending on
 * the mode it then lets every error propagate, replaces any VolleyError, or replaces only a
 * NetworkError with a response built from the cached body and headers.
 */
package com.garlavo.common.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.BaseHttpStack;

public class CachePolicyNetwork extends BasicNetwork {
    public CachePolicyNetwork(BaseHttpStack httpStack) {
        super(httpStack);
    }

    /**
     * Mode used when a request names none or asks for 0; at 0 such requests get no fallback.
     */
    private static int defaultCacheMode = 0;

    // 0: no fallback, 1: fall back to the cache entry on any error, 2: fall back only on NetworkError errors
    private int resolveCacheMode(Request<?> request) {

        final int mode;

        // A request that is not cached or has no entry has nothing to fall back to, so it gets
        // mode 0 whatever it asks for.
        if (!request.shouldCache() || request.getCacheEntry() == null) {
            mode = 0;
        }
        else if (request instanceof CacheModeRequest) {
            // A request mode of 0 means no preference rather than no fallback, so it defers to the
            // default.
            if (((CacheModeRequest) request).getRequestCacheMode() != 0) {
                mode = ((CacheModeRequest) request).getRequestCacheMode();
            }
            else {
                mode = CachePolicyNetwork.defaultCacheMode;
            }
        }
        else {
            mode = CachePolicyNetwork.defaultCacheMode;
        }

        return mode;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        final int mode = resolveCacheMode(request);
        NetworkResponse response;
        switch (mode) {
            case 0:
                response = super.performRequest(request);
                break;
            // Only NetworkError and its subclasses fall back; server error statuses and timeouts
            // still throw.
            case 2: {
                try {
                    response = super.performRequest(request);
                } catch (NetworkError e) {
                    Cache.Entry cacheEntry = request.getCacheEntry();
                    // The two-argument NetworkResponse constructor reports the cached body as a
                    // plain 200 response.
                    response = new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders);
                }
                break;
            }
            // Any VolleyError, including server errors and timeouts, is replaced by the cached
            // entry.
            case 1: {
                try {
                    response = super.performRequest(request);
                } catch (VolleyError e) {
                    Cache.Entry cacheEntry = request.getCacheEntry();
                    response = new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders);
                }
            }
                break;
            // Unknown mode values behave like 0.
            default:
                response = super.performRequest(request);
                break;
        }

        return response;
    }


}
