// Stand-in for com.google.android.gms.common.api.Status of Google Play services.
package com.google.android.gms.common.api;

public final class Status implements Result {
    /**
     * Play services keeps these int codes in CommonStatusCodes and CastStatusCodes, not on Status.
     */
    public static final int SUCCESS = 0;
    public static final int INVALID_REQUEST = 2001;
    public static final int NOT_CONNECTED = 2103;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + ", " + statusMessage + "}";
    }
}
