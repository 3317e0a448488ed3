/*
 * Serializable subscription detail entry holding an id, a type and a ppvCreditsRemaining count
 * that reads 0 when never filled.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSSubsDetail implements Serializable {
    private static final long serialVersionUID = 436485559935532239L;

    private String id;
    private String type;
    private int ppvCreditsRemaining;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getPpvCreditsRemaining() {
        return ppvCreditsRemaining;
    }
}
