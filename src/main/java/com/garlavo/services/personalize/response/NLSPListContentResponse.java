/*
 * Personalization reply that holds a list of user personalization entries; getContents returns the
 * field itself.
 */
package com.garlavo.services.personalize.response;

import com.garlavo.services.personalize.bean.NLSPUserPersonalization;

import java.util.List;

public class NLSPListContentResponse extends NLSPersonalizeResponse {
    private List<NLSPUserPersonalization> contents;

    public List<NLSPUserPersonalization> getContents() {
        return contents;
    }
}
