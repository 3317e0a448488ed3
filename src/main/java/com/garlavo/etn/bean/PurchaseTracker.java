/*
 * Builds a tracking record for a store purchase from a PurchasableItem. convertPurchaseItem copies
 * the currency, maps the SKU through IABManager, derives a tracking id and a display name from the
 * raw SKU, and parses the amount into the price. The plain setters can fill or override any field
 * afterwards.
 */
package com.garlavo.etn.bean;

import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.application.manager.IABManager;

import java.io.Serializable;

public class PurchaseTracker implements Serializable
{
 
	private String currency;
	private String id;
	private String sku;
	private String name;
	private double price;
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
	

	/**
	 * The lowercased SKU picks the name. A SKU containing "annual" gets the localized ANNUAL
	 * value; otherwise one containing "month" gets MONTHLY. Anything else, or a null SKU, keeps
	 * the item's own name. "annual" is tested first, so a SKU containing both words counts as
	 * annual.
	 */
	private String convertSkuToName(String sku, String name)
	{
		String newName=name;
		if(sku!=null)
		{
		    if(sku.toLowerCase().contains("annual"))
		    {
		        newName = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("ANNUAL");
		    }
		    else if(sku.toLowerCase().contains("month"))
		    {
		        newName = ConfigurationManager.ConfigurationAccess.LocalizationLookup.getLocalizedValue("MONTHLY");
		    }
		}
        return newName;
    }

    // Tracking ids are the SKU prefixed with "B" unless it already starts with one
    private String convertSkuToTrackingId(String sku)
    {
        // "monthly" yields "Google Store Bmonthly". "basic" already starts with b under the
        // uppercase check and yields "Google Store basic". A null SKU yields "Google Store null".
        String id = "Google Store ";
        String id2;
        if(sku==null||sku.toUpperCase().startsWith("B"))
        {
            id2=sku;
        }
        else
        {
            id2="B"+sku;
        }
        return id + id2;
    }


    public void convertPurchaseItem(PurchasableItem purchasableItem)
	{
	    // A null item leaves every field unchanged.
	    if(purchasableItem!=null)
        {
            this.currency= purchasableItem.getCurrency();
            this.sku= IABManager.getPurchaseSku(purchasableItem.getSku());
            this.id=convertSkuToTrackingId(purchasableItem.getSku());
            this.name=convertSkuToName(purchasableItem.getSku(),purchasableItem.getName());
			// A null or non-numeric amount leaves price at its previous value (0.0 on a new
			// tracker); the exception is printed and swallowed.
			try
			{
				this.price= Double.parseDouble(purchasableItem.getAmount());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
