/*
 * Extends the dynamic-lead bean with one category object, which its getter and setter store and
 * return as given.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;

public class AppDynamicLead extends NLSDynamicLead
{
    private NLSCategory category;

    public NLSCategory getCategory()
    {
        return category;
    }

    public void setCategory(NLSCategory category)
    {
        this.category = category;
    }
}
