/*
 * Read-only order record: purchase date string, description, an NLSPrice, type, sku, contentId and
 * an isActive flag. It is filled only by reflection or deserialization, and isActive is false when
 * absent.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

@SuppressWarnings("unused")
public class NLSOrder implements Serializable {
    private static final long serialVersionUID = 3808059918970178556L;

    private String purchaseDate;
    private String description;
    /**
     * Nested price object. It is null when the order carried no price.
     */
    private NLSPrice price;
    private String type;
    private String sku;
    private String contentId;
    private boolean isActive;

    public String getPurchaseDate() {
        return this.purchaseDate;
    }

    public String getDescription() {
        return this.description;
    }

    public NLSPrice getPrice() {
        return this.price;
    }

    public String getType() {
        return this.type;
    }

    public String getSku() {
        return this.sku;
    }

    public String getContentId() {
        return this.contentId;
    }

    public boolean isActive() {
        return this.isActive;
    }
}
