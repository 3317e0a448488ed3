/*
 * Publish-point result carrying the path, a DRM token and a bumper value, all as plain strings
 * exposed through getters.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;

public class NLSPublishPointResponse extends Response {

    private String path;
    private String drmToken;
    private String bumper;

    public String getPath() {
        return path;
    }

    public String getDRMToken() {
        return drmToken;
    }

    public String getBumper() {
        return bumper;
    }
}
