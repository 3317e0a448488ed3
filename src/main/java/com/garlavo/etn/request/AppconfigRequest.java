/*
 * Fetches the app configuration by GET and turns the body into a ConfigTree, using the headers
 * from the shared map in AppObjectRequest. The body is decrypted first, then parsed by
 * ConfigParser with the resolver from ConfigurationManager.
 */
package com.garlavo.etn.request;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.config.ResourceErrors;
import com.garlavo.engine.application.config.json.ConfigParser;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.util.TextDecryptor;

public class AppconfigRequest extends AppObjectRequest<ConfigTree> {
    /**
     * The future is passed twice because a RequestFuture is both a Volley success listener and a
     * Volley error listener, which suits blocking use.
     */
    public AppconfigRequest(String url, RequestFuture<ConfigTree> future) {
        this(url, future, future);
    }

    public AppconfigRequest(String url, Response.Listener<ConfigTree> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, listener, errorListener);
    }

    @Override
    protected ConfigTree parseData(String data) throws ParseError {
        try {
            // The body is decrypted by TextDecryptor before parsing; a LoadException is rethrown
            // wrapped in ParseError.
            ConfigParser parser = new ConfigParser(TextDecryptor.decryptContent(data), ConfigurationManager.ConfigurationAccess.createResolver());
            ConfigTree tree = parser.parse();
            return tree;
        } catch (ResourceErrors.LoadException e) {
            throw new ParseError(e);
        }
    }
}
