package com.garlavo.media.core.drm;

/**
 * Thrown when the keys of a DRM session have expired.
 */
public class KeysExpiredException extends Exception {
}
