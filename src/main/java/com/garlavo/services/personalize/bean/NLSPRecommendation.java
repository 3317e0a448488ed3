/*
 * Serializable recommendation entry with key, value, mahoutUser and viewhistory strings;
 * NLSPAnalyzeRecommendedRequest builds one per element of its reply through ResponseParser.
 */
package com.garlavo.services.personalize.bean;

import com.garlavo.common.parser.annotation.ParsedField;

import java.io.Serializable;

public class NLSPRecommendation implements Serializable {
    private static final long serialVersionUID = -4342469617784504665L;

    private String key;

    /**
     * mahoutUser and viewhistory both carry the alias detail; how the parser treats that shared
     * alias decides which of them gets a value.
     */
    @ParsedField(aliases = "detail")
    private String mahoutUser;

    private String value;

    @ParsedField(aliases = "detail")
    private String viewhistory;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMahoutUser() {
        return mahoutUser;
    }

    public String getViewhistory() {
        return viewhistory;
    }
}
