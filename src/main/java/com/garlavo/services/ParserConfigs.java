package com.garlavo.services;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.error.ParseException2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one NLS call: its method path, scheme, HTTP method, parameters and headers, and how
 * its reply is parsed. It also holds the factory of the parser configuration used for NLS
 * replies.
 */
public abstract class ParserConfigs<T extends Response> implements Serializable {
    private static final long serialVersionUID = -6602316407251851640L;

    private static ParserConfigFactory parserConfigFactory;

    private final Map<String, String> params = new HashMap<>();
    private Map<String, String> headers;

    public interface ParserConfigFactory {
        ObjectParser.ParserConfig createParserConfig();
    }

    public static void setNLSParserConfigFactory(ParserConfigFactory factory) {
        parserConfigFactory = factory;
    }

    /**
     * The factory's config when one is set, else a default one.
     */
    public static ObjectParser.ParserConfig newParserConfig() {
        return parserConfigFactory != null ? parserConfigFactory.createParserConfig() : new ObjectParser.ParserConfig();
    }

    public abstract String getMethodName();

    public abstract T parseResponse(String response) throws ParseException2;

    public boolean isUsePost() {
        return true;
    }

    public boolean isUseHttps() {
        return true;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * A null map adds nothing.
     */
    public void putParams(Map<String, String> values) {
        if (values != null) {
            params.putAll(values);
        }
    }

    /**
     * The parameters put so far, with "format=json": the replies are parsed as JSON.
     */
    public Map<String, String> getRequestParams() {
        params.put("format", "json");
        return params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
