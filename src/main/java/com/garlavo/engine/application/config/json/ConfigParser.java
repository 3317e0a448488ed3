/*
 * Turns a JSON configuration string into a ConfigTreeImpl. All "base" item arrays go into one item
 * map, the "locale" country, language and platform objects become named groups of items, and the
 * "redirect" devices and versions arrays become flat entry lists. OptionParser turns each item
 * object into an ItemImpl. It builds the item's url and params nodes through a TaggedData factory
 * whose onNodeCreated hook sets the item's nlid as each node's id. GroupConfigParser separately
 * reads a "group" array into DefaultSections. Sections that are absent or yield nothing stay null
 * rather than empty, and JSON errors are rethrown as load exceptions.
 */
package com.garlavo.engine.application.config.json;

import android.text.TextUtils;

import com.garlavo.engine.application.config.ConfigTree.Item;
import com.garlavo.engine.application.config.ConfigTree.NamedMap;
import com.garlavo.engine.application.config.ConfigTree.PageEntry;
import com.garlavo.engine.application.config.ConfigTree.TabEntry;
import com.garlavo.engine.application.config.ResourceErrors;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.DefaultSections;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.ItemImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.NamedMapImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.PageEntryImpl;
import com.garlavo.engine.application.config.json.ConfigTreeImpl.TabEntryImpl;
import com.garlavo.engine.application.data.DataFactory;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.engine.application.data.DataParser;
import com.garlavo.engine.application.data.DictionaryData;
import com.garlavo.engine.application.data.MutableDataNode;
import com.garlavo.engine.application.data.WrappingDataFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser implements ResourceErrors {

    /**
     * One OptionParser, and so one DataFactory, is shared by every section parsed from this
     * string.
     */
    private final OptionParser optionParser;

    private final String jsonString;

    public ConfigParser(String jsonString, DataFactory factory) {
        this.optionParser = new OptionParser(factory);
        this.jsonString = jsonString;
    }

    public ConfigTreeImpl parse() throws LoadException {
        try {
            return parseRoot(jsonString);
        } catch (JSONException e) {
            throw new LoadException(e);
        }
    }

    private ConfigTreeImpl parseRoot(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);

        // The keys of "base" only serve to find the arrays; menuItems is passed back in each
        // round, so all arrays feed one map, and it stays null if none yields a valid item.
        JSONObject o = root.optJSONObject("base");
        NamedMapImpl<Item> menuItems = null;
        if (o != null) {
            Iterator<?> iterator = o.keys();
            while (iterator.hasNext()) {
                String id = iterator.next().toString();
                JSONArray items = o.optJSONArray(id);
                menuItems = this.optionParser.parseItems(menuItems, items);
            }
        }

        NamedMapImpl<NamedMap<Item>> sectionMap = null;
        NamedMapImpl<NamedMap<Item>> tabMap = null;
        NamedMapImpl<NamedMap<Item>> pageMap = null;
        o = root.optJSONObject("locale");
        if (o != null) {
            // Country groups go to sections and language groups to tabGroups, both with normalised
            // keys; platform groups go to pageGroups with their keys unchanged.
            sectionMap = parseLocaleMap(o.optJSONObject("country"));
            tabMap = this.parseLocaleMap(o.optJSONObject("language"));
            pageMap = this.parsePlatforms(o.optJSONObject("platforms"));
        }

        List<PageEntry> pageEntries = null;
        List<TabEntry> tabEntries = null;
        o = root.optJSONObject("redirect");
        if (o != null) {
            // Device redirects become pageEntries and version redirects become tabEntries; either
            // stays null when its array is missing or yields no entry.
            pageEntries = this.parseDeviceRedirects(o.optJSONArray("devices"));
            tabEntries = this.parseVersionRedirects(o.optJSONArray("versions"));
        }

        // Any field here may be null, so readers of the tree must handle a missing section.
        ConfigTreeImpl config = new ConfigTreeImpl();
        config.items = menuItems;
        config.sections = sectionMap;
        config.tabGroups = tabMap;
        config.pageGroups = pageMap;
        config.pageEntries = pageEntries;
        config.tabEntries = tabEntries;
        return config;
    }

    /**
     * Each key's array becomes one group, and keys whose array yields no valid item are dropped.
     * The map key and group name are lower-cased with dashes replaced, while the label keeps the
     * raw key, e.g. "EN-US" gives name "en_us" and label "EN-US".
     */
    private NamedMapImpl<NamedMap<Item>> parseLocaleMap(JSONObject o) throws JSONException {
        NamedMapImpl<NamedMap<Item>> countryMap = null;
        if (o != null) {
            Iterator<?> iterator = o.keys();
            while (iterator.hasNext()) {
                String id = iterator.next().toString();
                JSONArray items = o.optJSONArray(id);
                NamedMapImpl<Item> group = this.optionParser.parseItems(null, items);
                if (group == null) {
                    continue;
                }
                if (countryMap == null) {
                    countryMap = new NamedMapImpl<>();
                }
                String mapKey = id;
                if (id != null) {
                    mapKey = normalizeId(id.toLowerCase(Locale.US));
                }
                group.name = mapKey;
                group.label = id;
                countryMap.put(mapKey, group);
            }
        }
        return countryMap;
    }

    // Locale keys are stored with underscores instead of dashes (e.g. "en-us" -> "en_us").
    private String normalizeId(String id) {
        // A null or empty id is returned as it came.
        if (!TextUtils.isEmpty(id)) {
            id = id.replace("-", "_");
        }
        return id;
    }

    /**
     * Unlike parseLocaleMap, platform keys are not lower-cased or normalised, so the raw key is
     * the map key, name and label.
     */
    private NamedMapImpl<NamedMap<Item>> parsePlatforms(JSONObject o) throws JSONException {
        NamedMapImpl<NamedMap<Item>> groups = null;
        if (o != null) {
            Iterator<?> iterator = o.keys();
            while (iterator.hasNext()) {
                String id = iterator.next().toString();
                JSONArray items = o.optJSONArray(id);
                NamedMapImpl<Item> options = this.optionParser.parseItems(null, items);
                if (options == null) {
                    continue;
                }
                if (groups == null) {
                    groups = new NamedMapImpl<>();
                }
                options.name = id;
                options.label = id;
                groups.put(id, options);
            }
        }
        return groups;
    }

    /**
     * Each element must be an object with a non-blank "url" and a "deviceId" object, and every
     * non-blank value in that object gives one entry. For example url " /p " with deviceId
     * {"g1":"d1","g2":""} yields a single entry with name "/p", label "d1" and id "g1".
     */
    private List<PageEntry> parseDeviceRedirects(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }

        final int length = array.length();
        List<PageEntry> entries = null;
        PageEntryImpl entry;
        for (int i = 0; i < length; i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // optString gives an empty string for a missing key, which the trimmed-length test
            // then skips.
            String url = o.optString("url");
            if (url == null || (url = url.trim()).length() == 0) {
                continue;
            }
            JSONObject deviceIdsObject = o.optJSONObject("deviceId");
            if (deviceIdsObject == null) {
                continue;
            }
            Iterator<?> iterator = deviceIdsObject.keys();
            while (iterator.hasNext()) {
                final String groupId = iterator.next().toString();
                String deviceId = deviceIdsObject.optString(groupId);
                if (deviceId == null || (deviceId = deviceId.trim()).length() == 0) {
                    continue;
                }

                entry = new PageEntryImpl();
                entry.name = url;
                entry.label = deviceId;
                entry.id = groupId;
                if (entries == null) {
                    entries = new ArrayList<>();
                }
                entries.add(entry);
            }
        }

        return entries;
    }

    /**
     * Each element needs a non-blank "url" and a "numbers" array, and every non-blank element of
     * that array yields one entry with the url as name and the number as label; no id is set. For
     * example url "/v" with numbers [" 3", ""] yields a single entry with name "/v" and label "3".
     */
    private List<TabEntry> parseVersionRedirects(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }

        final int length = array.length();
        List<TabEntry> entries = null;
        TabEntryImpl entry;
        for (int i = 0; i < length; i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String url = o.optString("url");
            if (url == null || (url = url.trim()).length() == 0) {
                continue;
            }
            JSONArray numbers = o.optJSONArray("numbers");
            if (numbers == null) {
                continue;
            }
            final int nLength = numbers.length();
            for (int n = 0; n < nLength; n++) {
                // optString returns non-string elements as text, so a numeric 3 becomes "3".
                String number = numbers.optString(n);
                if (number == null || (number = number.trim()).length() == 0) {
                    continue;
                }

                entry = new TabEntryImpl();
                entry.name = url;
                entry.label = number;
                if (entries == null) {
                    entries = new ArrayList<>();
                }
                entries.add(entry);
            }
        }

        return entries;
    }

    /**
     * Reads a separate JSON document of named groups, where each group holds nested named item
     * groups parsed by OptionParser.parseGroups.
     */
    public static final class GroupConfigParser implements ResourceErrors.ErrorHolder {

        private final OptionParser optionParser;

        private final String jsonString;

        private final JSONObject root;

        public GroupConfigParser(String jsonString, DataFactory factory) {
            this.optionParser = new OptionParser(factory);
            this.jsonString = jsonString;
            this.root = null;
        }

        /**
         * The held root object is null, so the JSON is parsed from jsonString here, and syntax
         * errors surface as NestedLoadException.
         */
        public DefaultSections parse() throws NestedLoadException {
            try {
                JSONObject root = this.root;
                if (root == null) {
                    root = new JSONObject(jsonString);
                }
                return parseGroups(root);
            } catch (JSONException e) {
                throw new NestedLoadException(e);
            }
        }

        /**
         * Returns null when the root has "enabled" or "enable" set to false, or when it has no
         * "group" array. Each group is keyed by its trimmed "id", or by "name" when id is blank,
         * so {"name":" A "} is stored under "A" with label " A ". Groups without a usable key or
         * without any parsed item group are skipped.
         */
        private DefaultSections parseGroups(JSONObject root) throws JSONException {
            if (!OptionParser.isEnabled(root)) {
                return null;
            }

            JSONArray array = root.optJSONArray("group");
            DefaultSections testings = null;
            if (array == null) {
                return null;
            }

            final int length = array.length();
            for (int i = 0, n = length; i < n; i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                String id = o.optString("id");
                String label = o.optString("name");
                if (id == null || (id = id.trim()).length() == 0) {
                    id = label;
                }
                if (id == null || (id = id.trim()).length() == 0) {
                    continue;
                }

                NamedMapImpl<NamedMap<Item>> groupItems = this.optionParser.parseGroups(o.optJSONArray("items"));
                if (groupItems == null) {
                    continue;
                }

                if (testings == null) {
                    testings = new DefaultSections();
                }
                groupItems.name = id;
                groupItems.label = label;
                testings.put(id, groupItems);
            }

            return testings;
        }

    }

    /**
     * DataFactory wrapper that stamps every node it reports as created with a fixed id, which is
     * an item's nlid.
     */
    final static class TaggedData extends WrappingDataFactory {

        private final String id;

        TaggedData(DataFactory delegate, String id) {
            super(delegate);
            this.id = id;
        }

        @Override
        protected void onNodeCreated(MutableDataNode result) {
            super.onNodeCreated(result);
            result.setId(id);
        }

    }

    final static class OptionParser {

        private final DataFactory dataFactory;

        OptionParser(DataFactory dataFactory) {
            this.dataFactory = dataFactory;
        }

        /**
         * Each element becomes one named item map, keyed by "id" or by "name" as a fallback, with
         * the same skipping rules as GroupConfigParser.parseGroups.
         */
        NamedMapImpl<NamedMap<Item>> parseGroups(JSONArray array) throws JSONException {
            if (array == null) {
                return null;
            }

            NamedMapImpl<NamedMap<Item>> groups = null;

            final int length = array.length();
            for (int i = 0, n = length; i < n; i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }

                String id = o.optString("id");
                String label = o.optString("name");
                if (id == null || (id = id.trim()).length() == 0) {
                    id = label;
                }
                if (id == null || (id = id.trim()).length() == 0) {
                    continue;
                }

                NamedMapImpl<Item> items = parseItems(null, o.optJSONArray("items"));
                if (items == null) {
                    continue;
                }

                if (groups == null) {
                    groups = new NamedMapImpl<>();
                }
                items.name = id;
                items.label = label;
                groups.put(id, items);
            }

            return groups;
        }

        /**
         * Adds the parsed items to menuItems, or to a new map if it is null, keyed by nlid, and
         * returns that map. A null array returns menuItems unchanged, and elements that are not
         * objects or have no usable nlid are skipped, so the result can still be null.
         */
        NamedMapImpl<Item> parseItems(NamedMapImpl<Item> menuItems, JSONArray array) throws JSONException {
            if (array == null) {
                return menuItems;
            }

            NamedMapImpl<Item> optionMap = menuItems;
            final int itemsLength = array.length();
            for (int j = 0, m = itemsLength; j < m; j++) {
                JSONObject item = array.optJSONObject(j);
                ItemImpl menuItem = parseOption(item);
                if (menuItem == null) {
                    continue;
                }
                if (optionMap == null) {
                    optionMap = new NamedMapImpl<>();
                }
                optionMap.put(menuItem.nlid, menuItem);
            }

            return optionMap;
        }

        /**
         * Returns null unless the object has a non-blank "nlid"; all nodes for this item come from
         * a factory tagged with that nlid.
         */
        ItemImpl parseOption(JSONObject o) throws JSONException {
            if (o == null) {
                return null;
            }
            String id = o.optString("nlid");
            if (id == null || (id = id.trim()).length() == 0) {
                return null;
            }

            DataFactory scoped = new TaggedData(this.dataFactory, id);

            ItemImpl option = new ItemImpl();
            option.nlid = id;
            // A disabled item is still returned and stored, with its flag set to false; filtering
            // happens elsewhere.
            option.enabled = isEnabled(o);

            String url = o.optString("url");
            if (url != null && (url = url.trim()).length() != 0) {
                option.url = scoped.createPrimitive(url);
            }

            Object paramRaw = o.opt("params");
            if (paramRaw != null) {
                // params may be an object, array or scalar; only an object is flattened into
                // dotted paths by buildData.
                option.params = buildData(paramRaw, null, null, null, null, scoped);
            }

            return option;
        }

        static boolean isEnabled(JSONObject o) {
            // "enabled" takes precedence, "enable" is the fallback, and true is the default, so
            // {"enable":false} gives false while {"enabled":true,"enable":false} gives true.
            return o.optBoolean("enabled", o.optBoolean("enable", true));
        }

        // Builds a data node from raw JSON; nested values are also registered on the root under their dotted path.
        private static DataNode buildData(Object raw, String path, String key,
                                          DictionaryData root, DictionaryData parent,
                                          DataFactory factory) throws JSONException {

            final DataNode result;
            if (raw instanceof JSONObject) {
                final JSONObject o = (JSONObject) raw;
                DictionaryData dictionary = factory.createDictionary();
                result = dictionary;
                // The outermost object becomes the root and is not attached anywhere; each nested
                // value is attached both to its direct parent and to the root under its full path.
                // For params {"a":{"b":1}}, the root R gets "a" pointing to dictionary D, and the
                // value 1 is put into D under "b" and into R under "a.b".
                if (root == null) {
                    root = dictionary;
                } else {
                    attachData(path, key, root, parent, result);
                }

                Iterator<String> iterator = o.keys();
                while (iterator.hasNext()) {
                    final String tempKey = iterator.next();
                    final String fullPath = path != null ? path + "." + tempKey : tempKey;
                    buildData(o.get(tempKey), fullPath, tempKey, root, dictionary, factory);
                }
            } else if (raw instanceof JSONArray) {
                try {
                    // Arrays are converted whole by DataParser, so their elements get no
                    // dotted-path entries in the root; a DataParseException is turned into a
                    // JSONException and surfaces as a load error.
                    result = DataParser.create(factory).parse(raw);
                } catch (DataParser.DataParseException e) {
                    throw new JSONException("Failed to parse array.");
                }
                if (root != null) {
                    attachData(path, key, root, parent, result);
                }
            } else {
                // A top-level scalar has no root, so it is returned without being attached
                // anywhere.
                result = factory.createPrimitive(raw);
                if (root != null) {
                    attachData(path, key, root, parent, result);
                }
            }
            return result;
        }

        private static void attachData(String path, String key,
                                       DictionaryData root, DictionaryData parent,
                                       DataNode data) {
            // The first node stored under a path is kept. With {"a.b":1,"a":{"b":2}}, both values
            // map to path "a.b", so whichever is visited first is the one the root keeps there.
            if (!root.hasKey(path)) {
                root.put(path, data);
            }
            // For direct children of the root, path and key are equal and the put above already
            // stored the value, so a second put is skipped.
            if (parent != root) {
                parent.put(key, data);
            }
        }

    }

}
