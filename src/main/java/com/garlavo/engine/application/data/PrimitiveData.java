/*
 * A mutable node type for one value; it declares no members.
 */
package com.garlavo.engine.application.data;

public interface PrimitiveData extends MutableDataNode {

}
