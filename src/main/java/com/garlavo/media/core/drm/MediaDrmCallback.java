package com.garlavo.media.core.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import java.io.IOException;
import java.util.UUID;

/**
 * Sends provisioning and key requests of a DRM session to a server.
 */
@TargetApi(18)
public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException;
}
