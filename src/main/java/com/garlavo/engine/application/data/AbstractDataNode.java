/*
 * Base for nodes of the data tree, with the behaviour of a leaf that holds nothing. Node kinds are
 * bit flags from getType, tested by hasType. Item and child lookups answer UNDEFINED or empty
 * iterables instead of null. Strings come from a resolver when one is given, otherwise from the
 * node's value.
 */
package com.garlavo.engine.application.data;

import java.util.Map;

public abstract class AbstractDataNode implements MutableDataNode {

    private static final long serialVersionUID = 6077430546028187991L;

    protected String id;

    public abstract int getType();

    @Override
    public final boolean isUndefined() {
        // 8 is the undefined type flag
        return hasType(8);
    }

    @Override
    public final boolean hasType(int type) {
        // Tests bit overlap, so an array node of type 2 answers true to hasType(1 | 2) and false
        // to hasType(4).
        return (getType() & type) != 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getValue() {
        return null;
    }

    protected DataResolver getDefaultResolver() {
        return null;
    }

    @Override
    public String asString() {
        return getString4(null);
    }

    @Override
    public String resolve(final DataResolver resolver) {
        return resolve(resolver, null);
    }

    @Override
    public String resolve(final DataResolver resolver, final String string4Null) {
        // With a resolver the result is entirely its answer, given the fallback; without one a
        // non-null value's toString wins, else the fallback, so a dictionary node, whose value is
        // null, resolves to string4Null.
        String resolved = string4Null;
        if (resolver != null) {
            resolved = resolver.resolve(this, string4Null);
        } else {
            final Object value = getValue();
            if (value != null) {
                resolved = value.toString();
            }
        }

        return resolved;
    }

    @Override
    public String getString4(final String string4Null) {
        // The default resolver is null here, so asString gives the value's toString or null.
        return resolve(getDefaultResolver(), string4Null);
    }

    @Override
    public DataNode getItem(final int index) {
        // UNDEFINED rather than null lets chained lookups such as getChild("a").getItem(0) run
        // without null checks.
        return UNDEFINED;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Iterable<DataNode> getItems() {
        return EMPTY_CHILDREN;
    }

    @Override
    public DataNode getChild(final String name) {
        return UNDEFINED;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public Iterable<Map.Entry<String, DataNode>> getEntries() {
        return EMPTY_ENTRIES;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
