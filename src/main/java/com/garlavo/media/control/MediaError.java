/*
 * Serializable value describing a playback error by type, code, HTTP status and message. Both
 * constructors also copy the type and code into the deprecated legacy fields, which are the only
 * fields that are not final.
 */
package com.garlavo.media.control;

import java.io.Serializable;

/**
 * Describes an error that occurs during media playback.
 *
 */
public class MediaError implements Serializable
{

    private static final long serialVersionUID = -8385875212334799537L;

    public MediaError(int errorType, int errorCode, String message)
    {
        this.errorType = errorType;
        this.errorCode = errorCode;
        // The three-argument form records no HTTP status and marks that with -1.
        this.httpCode = -1;
        this.message = message;
        this.legacyErrorType = errorType;
        this.legacyErrorCode = errorCode;
    }

    public MediaError(int errorType, int errorCode, int httpCode, String message)
    {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.httpCode = httpCode;
        this.message = message;
        this.legacyErrorType = errorType;
        this.legacyErrorCode = errorCode;
    }

    public final int errorType;

    public final int errorCode;
    /**
     * HTTP status code, -1 if none was given.
     */
    public final int httpCode;

    public final String message;

    @Deprecated
    public int legacyErrorType;
    @Deprecated
    public int legacyErrorCode;

    /**
     * The legacy fields are left out and the message is quoted. For example, new MediaError(2, 5,
     * "x") prints MediaError{errorType=2, errorCode=5, httpCode=-1, message='x'}.
     */
    @Override
    public String toString() {
        return "MediaError{" +
                "errorType=" + errorType +
                ", errorCode=" + errorCode +
                ", httpCode=" + httpCode +
                ", message='" + message + '\'' +
                '}';
    }
}
