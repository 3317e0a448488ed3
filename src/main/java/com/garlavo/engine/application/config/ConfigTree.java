/*
 * Read-only view of a menu-style configuration: a flat map of named items, three maps that group
 * items by section, tab group or page group, and ordered lists of page and tab entries.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.DataNode;

import java.util.List;
import java.util.Map;

public interface ConfigTree {

    interface NamedMap<T> extends Map<String, T> {
    }

    interface Named {

        String getName();
    }

    /**
     * Three nested levels of named maps, ending in items.
     */
    interface Section extends NamedMap<NamedMap<NamedMap<ConfigTree.Item>>> {
    }

    interface Item {

        boolean isEnabled();

        DataNode getUrl();

        DataNode getParams();
    }

    interface PageEntry extends Named {

        String getLabel();
    }

    interface TabEntry extends Named {

        String getLabel();
    }

    NamedMap<Item> getItems();

    NamedMap<NamedMap<Item>> getSections();

    NamedMap<NamedMap<Item>> getTabGroups();

    NamedMap<NamedMap<Item>> getPageGroups();

    List<PageEntry> getPageEntries();

    List<TabEntry> getTabEntries();
}
