/*
 * Extends the program bean with a list of program purchases. The setter keeps the caller's list
 * reference and the getter returns it, so callers share the same list.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPurchase;

import java.util.List;

public class AppProgram extends NLSProgram
{
    private List<NLSProgramPurchase> categoryPurchases;

    public List<NLSProgramPurchase> getCategoryPurchases()
    {
        return categoryPurchases;
    }

    public void setCategoryPurchases(List<NLSProgramPurchase> categoryPurchases)
    {
        this.categoryPurchases = categoryPurchases;
    }
}
