package com.garlavo.etn.bean;

import com.garlavo.common.parser.DataParser;
import com.garlavo.services.bean.NLSPrice;

import java.io.Serializable;

/**
 * One package offered for purchase (an item of /packages or a channel's bundlePurchases). The
 * price parts are read from the nested price element; without one they are null.
 */
public class PurchasableItem implements DataParser.XmlObject, Serializable
{
    private String sku;
    private String name;
    private NLSPrice price;

    public String getSku()
    {
        return sku;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplay()
    {
        return price == null ? null : price.getDisplay();
    }

    public String getAmount()
    {
        return price == null ? null : price.getAmount();
    }

    public String getCurrency()
    {
        return price == null ? null : price.getCurrency();
    }
}
