/*
 * Requests the purchasable items with GET and parses the whole body with DataParser. Unlike the
 * episode and latest requests, it does not unwrap arrays, and it returns the parser's result
 * without a null check.
 */
package com.garlavo.etn.request;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.etn.bean.PurchasableItems;

public class PackagesRequest extends AppObjectRequest<PurchasableItems> {

    /**
     * The future serves as both listener and error listener, so a caller can wait on it for the
     * parsed items.
     */
    public PackagesRequest(String url, RequestFuture<PurchasableItems> listener) {
        this(url, listener, listener);
    }

    public PackagesRequest(String url, Response.Listener<PurchasableItems> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected PurchasableItems parseData(String data) throws VolleyError {
        try {
            return DataParser.parse(data, PurchasableItems.class);
        } catch (ParseException2 e) {
            throw new VolleyError(e);
        }
    }
}
