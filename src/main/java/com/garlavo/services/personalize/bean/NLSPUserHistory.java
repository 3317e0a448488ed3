/*
 * User record adding an int completed value, 0 when never filled, to the fields inherited from
 * NLSPUserRecord.
 */
package com.garlavo.services.personalize.bean;

public class NLSPUserHistory extends NLSPUserRecord {
    private static final long serialVersionUID = -2936341272297311499L;

    private int completed;

    public int getCompleted() {
        return completed;
    }
}
