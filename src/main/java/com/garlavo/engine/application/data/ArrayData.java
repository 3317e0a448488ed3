/*
 * A mutable data node that child nodes are added to.
 */
package com.garlavo.engine.application.data;

public interface ArrayData extends MutableDataNode {

    void add(DataNode item);

}
