package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSUserPersonalization;

import java.util.List;

/**
 * Personalized content entries; getContents returns null when the field was never populated.
 */
public class NLSListContentResponse extends NLSPersonalizeResponse {
    private List<NLSUserPersonalization> contents;

    public List<NLSUserPersonalization> getContents() {
        return contents;
    }
}
