/*
 * Serializable, read-only purchase option for a program: type, sku, name, desc and region strings
 * plus a nested NLSProgramProduct and an NLSPPV object. Nothing here assigns the fields, so each
 * getter returns null until filled from outside.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProgramPurchase implements Serializable {
    private static final long serialVersionUID = 8880976383458768633L;

    private String type;

    private String sku;

    private String name;

    private String desc;

    private String region;

    private NLSProgramProduct product;

    private NLSPPV ppv;

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getRegion() {
        return region;
    }

    public NLSProgramProduct getProduct() {
        return product;
    }

    public NLSPPV getPpv() {
        return ppv;
    }
}
