package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * The product behind a program purchase, with its price.
 */
public class NLSProgramProduct implements Serializable {
    private NLSPrice price;

    public NLSPrice getPrice() {
        return price;
    }
}
