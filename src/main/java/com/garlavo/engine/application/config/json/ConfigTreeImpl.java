/*
 * Implements ConfigTree with public fields that its getters return as they are, so a tree is built
 * by assigning those fields, and any part left unset reads as null. Named maps are LinkedHashMaps,
 * which keep entries in insertion order and also carry a name and a label.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.data.DataNode;

import java.util.LinkedHashMap;
import java.util.List;

public class ConfigTreeImpl implements ConfigTree {

    /**
     * Besides the Item methods it carries nlid, which only toString reports.
     */
    public static class ItemImpl implements Item {

        public String nlid;

        public boolean enabled;
        public DataNode url;
        public DataNode params;

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public DataNode getUrl() {
            return url;
        }

        @Override
        public DataNode getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "{" + "nlid=" + nlid + ",enabled=" + enabled + ",url=" + url + ",params=" + params + "}";
        }
    }

    public static class TabEntryImpl implements TabEntry {

        public String name;
        public String label;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }

    public static class PageEntryImpl implements PageEntry {

        public String id;
        public String name;
        public String label;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }

    /**
     * Iteration follows insertion order from LinkedHashMap; name and label are extra fields that
     * map equality and hashing ignore.
     */
    public static class NamedMapImpl<T> extends LinkedHashMap<String, T> implements NamedMap<T> {

        private static final long serialVersionUID = 3186280433475679633L;

        public String name;
        public String label;
    }

    /**
     * A NamedMapImpl whose values nest two more named-map levels down to items, which makes it a
     * Section.
     */
    public static class DefaultSections extends NamedMapImpl<NamedMap<NamedMap<Item>>>
            implements Section {

        private static final long serialVersionUID = 925766503388792630L;
    }

    /**
     * A flat map of items by name, alongside groupings of items by section, tab group and page
     * group.
     */
    public NamedMap<Item> items;
    public NamedMap<NamedMap<Item>> sections;
    public NamedMap<NamedMap<Item>> tabGroups;
    public NamedMap<NamedMap<Item>> pageGroups;

    /**
     * The entry lists keep the order in which entries were added.
     */
    public List<TabEntry> tabEntries;
    public List<PageEntry> pageEntries;

    @Override
    public NamedMap<Item> getItems() {
        return items;
    }

    @Override
    public NamedMap<NamedMap<Item>> getSections() {
        return sections;
    }

    @Override
    public NamedMap<NamedMap<Item>> getTabGroups() {
        return tabGroups;
    }

    @Override
    public NamedMap<NamedMap<Item>> getPageGroups() {
        return pageGroups;
    }

    @Override
    public List<PageEntry> getPageEntries() {
        return pageEntries;
    }

    @Override
    public List<TabEntry> getTabEntries() {
        return tabEntries;
    }
}
