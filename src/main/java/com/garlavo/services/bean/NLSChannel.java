/*
 * Read-only channel record. It holds identifiers (id, extId, seoName), display text, an epg flag,
 * a noAccess flag, an NLSBlackoutInfo and a list of NLSBundlePurchase entries. Booleans default to
 * false and objects to null when the source omits them.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSChannel implements Serializable {
    private static final long serialVersionUID = -1114049040307204702L;

    private String id;
    private String extId;
    private String seoName;
    private String name;
    private String description;
    private boolean epg;
    private List<NLSBundlePurchase> bundlePurchases;
    private boolean noAccess;
    /**
     * Null when no blackout object was supplied, so check it before calling isDeny.
     */
    private NLSBlackoutInfo blackout;

    public String getId() {
        return this.id;
    }

    public String getSeoName() {
        return this.seoName;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isEpg() {
        return this.epg;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return this.bundlePurchases;
    }

    public boolean isNoAccess() {
        return this.noAccess;
    }

    public String getExtId() {
        return this.extId;
    }

    public NLSBlackoutInfo getBlackout() {
        return this.blackout;
    }
}
