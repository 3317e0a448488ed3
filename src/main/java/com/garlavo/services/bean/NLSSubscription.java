/*
 * Serializable, read-only record of one subscription: identifying strings, a renewal flag, billing
 * and access dates, and a list of NLSSubsDetail entries. Fields are never assigned inside the
 * class, so strings and the list stay null and autoRenew false until filled from outside.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSSubscription implements Serializable {
    private static final long serialVersionUID = 5325440397174753294L;

    private String type;

    private String name;

    private String contentId;

    private String sku;

    private String purchaseTypeId;

    private boolean autoRenew;

    /**
     * lastBilledDate, nextBillDate, billedDate, accessThrough and dateFrom carry no format rule in
     * this class; callers comparing them must parse them first.
     */
    private String lastBilledDate;

    private String nextBillDate;

    private String billedDate;

    private String accessThrough;

    private String dateFrom;

    private String extType;

    /**
     * getDetails hands back this list itself, so a caller that edits it changes the subscription.
     */
    private List<NLSSubsDetail> details;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseTypeId() {
        return purchaseTypeId;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public String getLastBilledDate() {
        return lastBilledDate;
    }

    public String getNextBillDate() {
        return nextBillDate;
    }

    public String getBilledDate() {
        return billedDate;
    }

    public String getAccessThrough() {
        return accessThrough;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getExtType() {
        return extType;
    }

    public List<NLSSubsDetail> getDetails() {
        return details;
    }
}
