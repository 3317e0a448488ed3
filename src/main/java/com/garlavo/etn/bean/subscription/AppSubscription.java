/*
 * Holds one subscription record as read-only data. Every field has a getter, but nothing in this
 * class ever assigns a field. On a fresh instance, each String getter therefore returns null and
 * isAutoRenew returns false until outside code fills the fields. Implementing Serializable lets
 * instances go through Java serialization.
 */
package com.garlavo.etn.bean.subscription;

import java.io.Serializable;

public class AppSubscription implements Serializable
{
    private String type;
    private String name;
    private String contentId;
    private String sku;
    private String purchaseTypeId;
    private boolean autoRenew;
    /**
     * The billing and access dates are kept as raw Strings. No parsing or format check happens in
     * this class, so callers must interpret the text themselves.
     */
    private String lastBilledDate;
    
    private String nextBillDate;
    
    private String billedDate;
    private String accessThrough;
    private String dateFrom;
    private String extType;

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPurchaseTypeId()
    {
        return purchaseTypeId;
    }
    
    public boolean isAutoRenew()
    {
        return autoRenew;
    }
    
    public String getLastBilledDate()
    {
        return lastBilledDate;
    }
    
    public String getNextBillDate()
    {
        return nextBillDate;
    }

    public String getBilledDate()
    {
        return billedDate;
    }
    
    public String getAccessThrough()
    {
        return accessThrough;
    }
    
    public String getDateFrom()
    {
        return dateFrom;
    }

    public String getExtType()
    {
        return extType;
    }
    
}
