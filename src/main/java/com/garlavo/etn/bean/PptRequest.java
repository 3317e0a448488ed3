/*
 * Carries a ppt value and a JSON parameters string as plain text; the accessors store and return
 * both unchanged, with no parsing or validation.
 */
package com.garlavo.etn.bean;

import java.io.Serializable;

public class PptRequest implements Serializable
{
    private String ppt;

    private String jsonParams;

    public String getPpt()
    {
        return ppt;
    }

    public void setPpt(String ppt)
    {
        this.ppt = ppt;
    }

    public String getJsonParams()
    {
        return jsonParams;
    }

    public void setJsonParams(String jsonParams)
    {
        this.jsonParams = jsonParams;
    }

}
