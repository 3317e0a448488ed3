package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSPUserPersonalization;

import java.util.List;

/**
 * Personalized content entries.
 */
public class NLSPListContentResponse extends NLSPersonalizeResponse {
    private List<NLSPUserPersonalization> contents;
}
