/*
 * Type 8 node behind DataNode.UNDEFINED: isUndefined is true, its value is null, and every lookup
 * returns UNDEFINED again.
 */
package com.garlavo.engine.application.data;

final class UndefinedDataNode extends AbstractDataNode {

    private static final long serialVersionUID = -3677198466815755537L;

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
