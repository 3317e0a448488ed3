/*
 * Parser wrapper that holds one AppMessage, read from the element named AppMessage; its accessors
 * store and return that object unchanged.
 */
package com.garlavo.etn.bean;

import com.garlavo.common.parser.DataParser;
import com.garlavo.common.parser.annotation.ParsedField;

import java.io.Serializable;

public class AppMessages implements DataParser.XmlObject, Serializable
{
    @ParsedField(name = "AppMessage")
    private AppMessage AppMessage;

    public AppMessage getAppMessage()
    {
        return AppMessage;
    }

    public void setAppMessage(AppMessage appMessages)
    {
        AppMessage = appMessages;
    }
}
