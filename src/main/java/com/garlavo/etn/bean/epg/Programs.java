/*
 * Wraps a list of Program items as a DataParser JSON object type, with only a getter and a setter.
 */
package com.garlavo.etn.bean.epg;

import com.garlavo.common.parser.DataParser;

import java.util.ArrayList;

public class Programs implements DataParser.JsonObject {

    private ArrayList<Program> items;

    public ArrayList<Program> getItems() {
        return items;
    }

    public void setItems(ArrayList<Program> items) {
        this.items = items;
    }


}
