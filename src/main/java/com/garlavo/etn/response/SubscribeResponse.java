/*
 * Subscription response holding current, future and MVPD subscription data, each set through its
 * setter. It also offers a check for the noaccess result code.
 */
package com.garlavo.etn.response;

import android.text.TextUtils;

import com.garlavo.etn.bean.EtnSubscribe;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSMvpdSubs;

import java.util.List;

public class SubscribeResponse extends Response{

    private List<EtnSubscribe> subs;

    /**
     * Kept separate from subs. Either list reads as null until its setter is called.
     */
    private List<EtnSubscribe> futureSubs;
    
    private NLSMvpdSubs mvpdSubs;

    /**
     * Exact, case-sensitive comparison; a null code yields false.
     */
    public boolean isNoAccess(){
        return TextUtils.equals(getCode(),"noaccess");
    }

    public void setSubs(List<EtnSubscribe> subs) {
        this.subs = subs;
    }

    public void setFutureSubs(List<EtnSubscribe> futureSubs) {
        this.futureSubs = futureSubs;
    }

    public void setMvpdSubs(NLSMvpdSubs mvpdSubs) {
        this.mvpdSubs = mvpdSubs;
    }

    public NLSMvpdSubs getMvpdSubs() {
        return mvpdSubs;
    }

    public List<EtnSubscribe> getSubs() {
        return subs;
    }
    
    public List<EtnSubscribe> getFutureSubs() {
        return futureSubs;
    }
    
}
