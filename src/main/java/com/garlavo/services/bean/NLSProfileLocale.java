/*
 * Serializable value and label string pair with getters only; both stay null until filled from
 * outside, and the class never checks them.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProfileLocale implements Serializable {
    private static final long serialVersionUID = -5628469973527439503L;

    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
