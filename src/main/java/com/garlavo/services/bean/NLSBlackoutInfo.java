/*
 * Read-only holder for one blackout record: a deny flag, a description and a boStation string. It
 * has no setters or constructor, so its fields can be filled only by reflection or
 * deserialization.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSBlackoutInfo implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6997050355435831133L;

    private boolean isDeny;
    private String description;
    private String boStation;

    public boolean isDeny() {
        return this.isDeny;
    }

    public String getDescription() {
        return this.description;
    }

    public String getBoStation() {
        return this.boStation;
    }
}
