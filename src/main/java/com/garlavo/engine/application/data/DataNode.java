/*
 * Read-only view of a tree of values: primitives, ordered arrays and keyed dictionaries, each with
 * an id and type flags. Lookups that find nothing are meant to answer the shared UNDEFINED node or
 * the empty iterables here instead of null.
 */
package com.garlavo.engine.application.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public interface DataNode extends Serializable {

    public static final DataNode UNDEFINED = new UndefinedDataNode();
    /**
     * Immutable empty sets, shared by every node that has no items, keys or entries.
     */
    public static final Iterable<DataNode> EMPTY_CHILDREN = Collections.emptySet();
    public static final Iterable<String> EMPTY_KEYS = Collections.emptySet();
    public static final Iterable<DataNode> EMPTY_NODES = Collections.emptySet();
    public static final Iterable<Map.Entry<String, DataNode>> EMPTY_ENTRIES = Collections.emptySet();

    boolean isUndefined();

    boolean hasType(final int type);

    String getId();

    Object getValue();

    String asString();

    String resolve(DataResolver resolver);

    String resolve(DataResolver resolver, String string4Null);

    String getString4(String string4Null);

    int size();

    DataNode getItem(int index);

    Iterable<DataNode> getItems();

    boolean hasKey(String key);

    DataNode getChild(String name);

    Iterable<Map.Entry<String, DataNode>> getEntries();

    final class DataDefaults {
        /**
         * Turns null into UNDEFINED; test results with isUndefined rather than by identity, since
         * deserializing gives a new undefined object.
         */
        public static DataNode orUndefined(final DataNode child) {
            return child == null ? UNDEFINED : child;
        }

    }
}
