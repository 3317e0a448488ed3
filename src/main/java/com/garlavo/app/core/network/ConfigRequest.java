/*
 * Fetches configuration over Volley and turns the response body into a ConfigTree, decrypting the
 * body before parsing it. The future constructor lets a caller block on RequestFuture.get for the
 * parsed tree.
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
import com.garlavo.util.TextDecryptor;

public class ConfigRequest extends ParsingRequest<ConfigTree> {

    /**
     * RequestFuture implements both Volley listener interfaces, so the same future receives either
     * the ConfigTree or the error.
     */
    public ConfigRequest(String url, RequestFuture<ConfigTree> future) {
        this(url, future, future);
    }

    @SuppressWarnings("unchecked")
    public ConfigRequest(String url, Listener listener, ErrorListener errorListener) {
        // Method 0 is Volley's GET. The listeners are raw types, which is why the unchecked
        // warning is suppressed.
        super(0, url, listener, errorListener);
    }

    @Override
    protected ConfigTree parseData(String data) throws ParseError {
        return parseConfig(data);
    }

    /**
     * The body is decrypted before it is parsed against the shared ConfigurationManager. A
     * LoadException is rethrown as ParseError so it reaches the error listener.
     */
    protected ConfigTree parseConfig(String data) throws ParseError {
        try {
            return new ConfigParser(TextDecryptor.decryptContent(data),
                    ConfigurationManager.ConfigurationAccess.createResolver())
                    .parse();
        } catch (ResourceErrors.LoadException e) {
            throw new ParseError(e);
        }
    }
}
