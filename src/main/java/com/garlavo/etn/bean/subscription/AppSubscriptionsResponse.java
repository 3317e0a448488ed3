/*
 * Adds to the shared Response type two lists of AppSubscription and one MVPD subscription object,
 * all read through getters. isNoAccess interprets the inherited response code.
 */
package com.garlavo.etn.bean.subscription;

import android.text.TextUtils;

import com.garlavo.services.bean.NLSMvpdSubs;
import com.garlavo.services.Response;

import java.util.List;

public class AppSubscriptionsResponse extends Response
{
    private List<AppSubscription> subs;
    private List<AppSubscription> futureSubs;
    private NLSMvpdSubs mvpdSubs;
    
    public boolean isNoAccess() {
        // True only when the code equals "noaccess" exactly, with case mattering; TextUtils.equals
        // returns false for a null code.
        return TextUtils.equals(getCode(), "noaccess");
    }

    public List<AppSubscription> getSubs()
    {
        return subs;
    }

    public List<AppSubscription> getFutureSubs()
    {
        return futureSubs;
    }

    public NLSMvpdSubs getMvpdSubs()
    {
        return mvpdSubs;
    }
}
