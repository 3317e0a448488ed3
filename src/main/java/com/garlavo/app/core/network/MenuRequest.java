/*
 * Fetches a menu over Volley and parses the body directly into a Menu2, using ItemParser and a
 * resolver from the configuration manager. Unlike ConfigRequest, the body is not decrypted first.
 */
package com.garlavo.app.core.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.config.json.ItemParser;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class MenuRequest extends ParsingRequest<Menu2> {

    /**
     * The RequestFuture serves as both listener and error listener, so a caller can block on it
     * for the Menu2.
     */
    public MenuRequest(String url, RequestFuture<Menu2> future) {
        this(url, future, future);
    }

    @SuppressWarnings("unchecked")
    public MenuRequest(String url, Listener listener, ErrorListener errorListener) {
        // Method 0 is Volley's GET. The raw listener types are why the unchecked warning is
        // suppressed.
        super(0, url, listener, errorListener);
    }

    @Override
    protected Menu2 parseData(String data) throws ParseError {
        return parseMenu(data);
    }

    /**
     * Parses the body against the shared ConfigurationManager. A ConfigSetupException is rethrown
     * as ParseError so it reaches the error listener.
     */
    protected Menu2 parseMenu(String data) throws ParseError {
        try {
            return new ItemParser(data, ConfigurationManager.ConfigurationAccess.createResolver()).parse();
        } catch (ConfigExceptions.ConfigSetupException e) {
            throw new ParseError(e);
        }
    }
}
