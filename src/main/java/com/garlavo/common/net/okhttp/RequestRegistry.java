package com.garlavo.common.net.okhttp;

import b.u;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestRegistry {
    /**
     * Shared by all callers; keys iterate in insertion order.
     */
    private static final Map<String, u> requests = new LinkedHashMap<String, u>();

    public static Map<String, u> getRequests() {
        return requests;
    }

}
