/*
 * Fetches settings text over Volley and wraps the raw body in a StringLocalizationProvider,
 * exposed as ConfigurationManager.LocalizationProvider. The future constructor lets a caller block
 * on the result.
 */
package com.garlavo.app.core.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ParseError;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.net.okhttp.ParsingRequest;
import com.garlavo.engine.application.configuration.ConfigurationManager;

public class SettingsRequest extends ParsingRequest<ConfigurationManager.LocalizationProvider> {

    public SettingsRequest(String url, RequestFuture<ConfigurationManager.LocalizationProvider> future) {
        this(url, future, future);
    }

    @SuppressWarnings("unchecked")
    public SettingsRequest(String url, Listener listener, ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected ConfigurationManager.LocalizationProvider parseData(String data) throws ParseError {
        return parseSettings(data);
    }

    protected ConfigurationManager.LocalizationProvider parseSettings(String data) throws ParseError {
        // No parsing happens here, so this method itself never throws ParseError despite its
        // signature; the body is handed over as it is.
        return new ConfigurationManager.LocalizationProvider.StringLocalizationProvider(data);
    }
}
