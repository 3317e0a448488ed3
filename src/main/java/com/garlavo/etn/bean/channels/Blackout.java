/*
 * Holds a blackout's description and deny flag. Channel.isBlackout counts any non-null Blackout as
 * a blackout, whatever isDeny holds.
 */
package com.garlavo.etn.bean.channels;

import java.io.Serializable;

/**
 * Blackout bean
 */

public class Blackout implements Serializable {

    private static final long serialVersionUID = 7377129459913596064L;
    private String description;
    private boolean isDeny;

    public boolean isDeny() {
        return isDeny;
    }

    public void setDeny(boolean deny) {
        isDeny = deny;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
