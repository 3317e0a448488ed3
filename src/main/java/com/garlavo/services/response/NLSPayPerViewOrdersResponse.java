/*
 * Pay-per-view order listing that only exposes the parsed list of orders.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSOrder;

import java.util.List;

public class NLSPayPerViewOrdersResponse extends Response {
    private List<NLSOrder> orders;

    public List<NLSOrder> getOrders() {
        return orders;
    }
}
