/*
 * Serializable pair of a string id and a boolean value with getters only; the value reads false
 * and the id null until filled from outside.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProfileAttribute implements Serializable {
    private static final long serialVersionUID = 286476662837335562L;

    private String id;
    private boolean value;

    public String getId() {
        return id;
    }

    public boolean isValue() {
        return value;
    }
}
