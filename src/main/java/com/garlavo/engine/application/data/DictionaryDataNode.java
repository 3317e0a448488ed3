/*
 * Keyed node of type 4 mapping names to child nodes in a HashMap, so entries come back in no fixed
 * order. The map is created only on the first put, and reads of an empty dictionary return
 * UNDEFINED, false or empty entries.
 */
package com.garlavo.engine.application.data;

import java.util.HashMap;
import java.util.Map;

public class DictionaryDataNode extends AbstractDataNode implements DictionaryData {

    private static final long serialVersionUID = -1602102032739609607L;

    protected Map<String, DataNode> map;

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String toString() {
        final Map<String, DataNode> map = getMap(false);
        return map != null ? map.toString() : "{}";
    }

    /**
     * With create false this returns null until the first put; only put passes true.
     */
    protected Map<String, DataNode> getMap(final boolean create) {

        Map<String, DataNode> result = map;

        if (result == null && create) {
            map = result = new HashMap<String, DataNode>();
        }

        return result;
    }

    @Override
    public DataNode getChild(String name) {

        DataNode result = null;

        final Map<String, DataNode> map = getMap(false);

        if (map != null) {
            // A missing key and a key mapped to null both give UNDEFINED; hasKey tells them apart,
            // so after put("a", null) hasKey("a") is true while getChild("a") is UNDEFINED.
            result = map.get(name);
        }

        if (result == null) {
            result = UNDEFINED;
        }

        return result;
    }

    @Override
    public boolean hasKey(String key) {
        final Map<String, DataNode> map = getMap(false);
        return map != null && map.containsKey(key);
    }

    @Override
    public Iterable<Map.Entry<String, DataNode>> getEntries() {

        final Map<String, DataNode> map = getMap(false);
        Iterable<Map.Entry<String, DataNode>> result = null;

        if (map != null) {
            // The live entry set of the map, so later puts show up through it.
            result = map.entrySet();
        }

        if (result == null) {
            result = EMPTY_ENTRIES;
        }

        return result;
    }

    @Override
    public void put(String key, DataNode value) {

        final Map<String, DataNode> map = getMap(true);

        // Putting an existing key replaces its earlier child.
        map.put(key, value);
    }
}
