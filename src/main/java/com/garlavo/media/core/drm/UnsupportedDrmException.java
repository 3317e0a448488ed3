package com.garlavo.media.core.drm;

/**
 * Thrown when the requested DRM scheme is not supported on this device.
 */
public class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(String message) {
        super(message);
    }

    public UnsupportedDrmException(Throwable cause) {
        super(cause);
    }
}
