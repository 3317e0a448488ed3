package com.garlavo.services.response;

/**
 * Result of linking a social account; the reply of the authenticate service, as for a device
 * link.
 */
public class NLSSocialLinkResponse extends NLSDeviceLinkResponse {
}
