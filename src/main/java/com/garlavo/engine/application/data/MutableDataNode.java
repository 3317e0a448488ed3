/*
 * Adds an id setter to the read-only DataNode view.
 */
package com.garlavo.engine.application.data;

public interface MutableDataNode extends DataNode {

    void setId(String identifier);

}
