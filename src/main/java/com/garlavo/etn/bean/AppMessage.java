/*
 * Holds one in-app message record that the shared DataParser reads from XML. Each annotated field
 * takes the value of the element named in its ParsedField annotation. The class is Serializable,
 * so the whole record, including the cached SKU array, travels as one object. Apart from getSkus,
 * every method is a plain accessor; getSkus derives an array from the CurrentSKU text and keeps it
 * in the skus field.
 */
package com.garlavo.etn.bean;

import android.text.TextUtils;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.annotation.ParsedField;

import java.io.Serializable;

public class AppMessage implements DataParser.XmlObject, Serializable
{
    @ParsedField(name = "ID")
    private int id;

    @ParsedField(name = "GroupID")
    private int groupId;

    @ParsedField(name = "Trigger")
    private String trigger;

    @ParsedField(name = "StartTime")
    private String StartTime;

    @ParsedField(name = "CurrentSKU")
    private String CurrentSKU;

    /**
     * Frequency starts at -1 rather than 0, so getFrequency returns -1 until a parse or
     * setFrequency assigns a value.
     */
    @ParsedField(name = "Frequency")
    private int Frequency = -1;

    @ParsedField(name = "Message")
    private String Message;

    @ParsedField(name = "ButtonText")
    private String ButtonText;

    /**
     * NoThanks and OptOut stay false unless a parse or setter assigns them.
     */
    @ParsedField(name = "NoThanks")
    private boolean NoThanks;

    @ParsedField(name = "OptOut")
    private boolean OptOut;

    @ParsedField(name = "Style")
    private String Style;

    @ParsedField(name = "EndTime")
    private String EndTime;

    @ParsedField(name = "PurchaseType")
    private String PurchaseType;

    public String getEndTime()
    {
        return EndTime;
    }

    public void setEndTime(String endTime)
    {
        EndTime = endTime;
    }

    /**
     * This field has no annotation, so the parser never fills it; only getSkus writes it, caching
     * the last split of CurrentSKU.
     */
    private String[] skus;

    // CurrentSKU holds a comma-separated list of SKUs
    public String[] getSkus()
    {
        // For a null or empty CurrentSKU, the last cached array comes back unchanged, which is
        // null if getSkus has never split a non-empty value.
        if (TextUtils.isEmpty(CurrentSKU))
        {
            return skus;
        }
        else
        {
            // CurrentSKU is split again on every call, with no trimming. "A,B" gives ["A","B"],
            // "A, B" gives ["A"," B"], ",A" gives ["","A"], and a trailing comma adds nothing
            // because split drops trailing empty strings.
            skus = CurrentSKU.split(",");
            return skus;
        }
    }



    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public String getTrigger()
    {
        return trigger;
    }

    public void setTrigger(String trigger)
    {
        this.trigger = trigger;
    }

    public String getCurrentSKU()
    {
        return CurrentSKU;
    }

    public void setCurrentSKU(String currentSKU)
    {
        CurrentSKU = currentSKU;
    }

    public String getStartTime()
    {
        return StartTime;
    }

    public void setStartTime(String startTime)
    {
        StartTime = startTime;
    }

    public int getFrequency()
    {
        return Frequency;
    }

    public void setFrequency(int frequency)
    {
        Frequency = frequency;
    }

    public String getMessage()
    {
        return Message;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public String getButtonText()
    {
        return ButtonText;
    }

    public void setButtonText(String buttonText)
    {
        ButtonText = buttonText;
    }

    public boolean isNoThanks()
    {
        return NoThanks;
    }

    public void setNoThanks(boolean noThanks)
    {
        NoThanks = noThanks;
    }

    public boolean isOptOut()
    {
        return OptOut;
    }

    public void setOptOut(boolean optOut)
    {
        OptOut = optOut;
    }

    public String getStyle()
    {
        return Style;
    }

    public void setStyle(String style)
    {
        Style = style;
    }

    public String getPurchaseType()
    {
        return PurchaseType;
    }

    public void setPurchaseType(String purchaseType)
    {
        PurchaseType = purchaseType;
    }
}
