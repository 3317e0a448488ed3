/*
 * Parser wrapper holding an array of PurchasableItem, which the ParsedField alias maps to data
 * named programPurchaseModels. The accessors pass the array by reference.
 */
package com.garlavo.etn.bean;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.annotation.ParsedField;

import java.io.Serializable;

public class PurchasableItems implements DataParser.XmlObject, Serializable
{
    @ParsedField(aliases = {"programPurchaseModels"})
    private PurchasableItem[] item;

    public PurchasableItem[] getItem()
    {
        return item;
    }

    public void setItem(PurchasableItem[] item)
    {
        this.item = item;
    }
}
