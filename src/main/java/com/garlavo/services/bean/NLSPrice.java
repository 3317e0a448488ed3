/*
 * Read-only price: region, currency, amount and a display string. All are plain strings, so any
 * arithmetic on amount needs the caller's own parsing.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPrice implements Serializable {
    private static final long serialVersionUID = -5258324217197611029L;

    private String region;
    private String currency;
    private String amount;
    private String display;

    public String getRegion() {
        return this.region;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getDisplay() {
        return this.display;
    }
}
