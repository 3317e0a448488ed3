/*
 * Fetches one configuration resource over Volley and parses the body as a single
 * ConfigTree.Section, using GroupConfigParser and a resolver from the configuration manager. It
 * calls the ParsingRequest constructor without a method argument, unlike ConfigRequest and
 * MenuRequest, which pass 0.
 */
package com.garlavo.app.core.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.config.ResourceErrors;
import com.garlavo.engine.application.config.json.ConfigParser;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class ResourceRequest extends ParsingRequest<ConfigTree.Section> {

    /**
     * The RequestFuture acts as both listeners, so a caller can block on it for the parsed
     * section.
     */
    public ResourceRequest(String url, RequestFuture<ConfigTree.Section> future) {
        this(url, future, future);
    }

    @SuppressWarnings("unchecked")
    public ResourceRequest(String url, Listener listener, ErrorListener errorListener) {
        // The listener types are raw, which is why the unchecked warning is suppressed.
        super(url, listener, errorListener);
    }

    @Override
    protected ConfigTree.Section parseData(String data) throws ParseError {
        return parseResource(data);
    }

    /**
     * Parses the body as a single section using the shared ConfigurationManager. A
     * NestedLoadException is rethrown as ParseError so it reaches the error listener.
     */
    protected ConfigTree.Section parseResource(String data) throws ParseError {
        try {
            return new ConfigParser.GroupConfigParser(data,
                    ConfigurationManager.ConfigurationAccess.createResolver()).parse();
        } catch (ResourceErrors.ErrorHolder.NestedLoadException e) {
            throw new ParseError(e);
        }
    }
}
