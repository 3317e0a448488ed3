/*
 * Extends the channel bean with one extra field, a program purchase object, which a plain getter
 * and setter store and return without checks.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.bean.NLSProgramPurchase;

public class AppChannel extends NLSChannel
{
    private NLSProgramPurchase linearChannelPurchase;

    public NLSProgramPurchase getLinearChannelPurchase()
    {
        return linearChannelPurchase;
    }

    public void setLinearChannelPurchase(NLSProgramPurchase linearChannelPurchase)
    {
        this.linearChannelPurchase = linearChannelPurchase;
    }
}
