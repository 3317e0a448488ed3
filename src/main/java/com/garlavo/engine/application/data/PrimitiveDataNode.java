/*
 * Leaf node of type 1 holding one value of any type; its string form comes from that value's
 * toString.
 */
package com.garlavo.engine.application.data;

public class PrimitiveDataNode extends AbstractDataNode implements PrimitiveData {

    private static final long serialVersionUID = 7386846958326934336L;

    protected Object value;

    public PrimitiveDataNode() {
        this(null);
    }

    public PrimitiveDataNode(final Object value) {
        setValue(value);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        // With no default resolver asString is null for a null value, so toString gives ""
        // instead.
        String result = asString();
        if (result == null) {
            result = "";
        }
        return result;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
