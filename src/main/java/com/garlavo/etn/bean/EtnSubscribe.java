/*
 * Overrides getExtType to return this class's own field, which only setExtType assigns.
 */
package com.garlavo.etn.bean;

import com.garlavo.services.bean.NLSSubscription;

public class EtnSubscribe  extends NLSSubscription {

    private String extType;

    @Override
    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }
}
