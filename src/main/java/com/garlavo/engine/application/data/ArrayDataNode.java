/*
 * Ordered node of type 2 holding child nodes in a list. The list is created only on the first add,
 * so an array that stays empty allocates nothing and reads of it return 0, UNDEFINED or empty
 * results.
 */
package com.garlavo.engine.application.data;

import java.util.ArrayList;
import java.util.List;

public class ArrayDataNode extends AbstractDataNode implements ArrayData {

    private static final long serialVersionUID = 642121678228883078L;

    protected List<DataNode> items;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String toString() {
        final List<DataNode> items = getList(false);
        return items != null ? items.toString() : "[]";
    }

    /**
     * With create false this returns null until the first add; only add passes true.
     */
    protected List<DataNode> getList(final boolean create) {

        List<DataNode> result = items;

        if (result == null && create) {
            items = result = new ArrayList<DataNode>();
        }

        return result;
    }

    @Override
    public DataNode getItem(int index) {

        DataNode result = null;

        final List<DataNode> items = getList(false);

        if (items != null) {
            // A negative or too large index gives UNDEFINED, so with two items getItem(2) and
            // getItem(-1) both give UNDEFINED.
            if (index >= 0 && index < items.size()) {
                result = items.get(index);
            }
        }

        if (result == null) {
            result = UNDEFINED;
        }

        return result;
    }

    @Override
    public int size() {

        int result = 0;
        final List<DataNode> items = getList(false);

        if (items != null) {
            result = items.size();
        }

        return result;
    }

    @Override
    public Iterable<DataNode> getItems() {

        Iterable<DataNode> result = null;
        final List<DataNode> items = getList(false);

        if (items != null) {
            // Returns the backing list itself, so later adds show up through it.
            result = items;
        }

        if (result == null) {
            result = EMPTY_CHILDREN;
        }

        return result;
    }

    @Override
    public void add(DataNode item) {

        final List<DataNode> items = getList(true);

        // Null items are stored as given; getItem then reports them as UNDEFINED.
        items.add(item);
    }

}
