package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A bundle the program can be bought in, with its price.
 */
public class NLSBundlePurchase implements Serializable {
    private String name;
    private NLSPrice price;

    public String getName() {
        return name;
    }

    public NLSPrice getPrice() {
        return price;
    }
}
