/*
 * Product listing result that only exposes the parsed list of products.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSProduct;

import java.util.List;

public class NLSGetProductsResponse extends Response {

    private List<NLSProduct> products;

    public List<NLSProduct> getProducts() {
        return products;
    }
}
