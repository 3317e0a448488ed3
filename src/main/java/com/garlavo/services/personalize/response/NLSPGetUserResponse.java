package com.garlavo.services.personalize.response;

/**
 * Result of reading the personalization user.
 */
public class NLSPGetUserResponse extends NLSPersonalizeResponse {
}
