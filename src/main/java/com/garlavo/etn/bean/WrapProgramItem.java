package com.garlavo.etn.bean;

import java.io.Serializable;

/**
 * One purchase option of a WrapProgram: its name and display price.
 */
public class WrapProgramItem implements Serializable {

    private String name;

    private String price;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
