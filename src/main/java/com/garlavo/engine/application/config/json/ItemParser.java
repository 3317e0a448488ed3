/*
 * Parses one JSON menu object, and recursively its "items" array, into a tree of ConfigItem. Each
 * item gets its type, key, title, description, image pairs, provider, view and params, and is
 * linked to its parent, which may also record it as its default child. An object with "enabled":
 * false yields null, and its whole subtree is skipped. String fields are trimmed, and blank
 * strings become null. JSON syntax errors surface as ConfigSetupException.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.ConfigExceptions;
import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.data.DataFactory;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.engine.application.data.DataParser;
import com.garlavo.engine.application.data.DictionaryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser implements ConfigExceptions {

    private final String jsonString;

    private final DataFactory dataFactory;

    /**
     * Lookup from type code to MenuType, filled from MenuType.values() on first use and reused by
     * later calls on this parser.
     */
    private HashMap<String, Menu2.MenuType> typeMap;

    public ItemParser(String jsonString, DataFactory dataFactory) {
        this.jsonString = jsonString;
        this.dataFactory = dataFactory;
    }

    public ConfigItem parse() throws ConfigSetupException {
        try {
            // The top-level item has no parent, so no default child is chosen at this level.
            return parseItem(new JSONObject(this.jsonString), null);
        } catch (JSONException e) {
            throw new ConfigSetupException(e);
        }
    }

    private ConfigItem parseItem(JSONObject menu, ConfigItem parent) throws JSONException {
        // Only "enabled" is checked here, not the "enable" alias that ConfigParser also accepts.
        if (menu == null || !menu.optBoolean("enabled", true)) {
            return null;
        }

        final ConfigItem item = new ConfigItem();
        item.id = parseType(menu);

        // "id" wins and "titleKey" is the fallback, so {"id":" ","titleKey":"home"} gives "home"
        // because a blank id reads as null.
        item.titleKey = readStringWithFallback(menu, "id", "titleKey");

        // readValue may return a trimmed String, a Properties map, another raw JSON value or null,
        // and each is passed to createPrimitive as it is.
        item.title = this.dataFactory.createPrimitive(readValue(menu, "title"));
        item.description = this.dataFactory.createPrimitive(readValue(menu, "description"));

        item.posterImage = new ConfigItem.LocalRemotePair(
                readStringWithFallback(menu, "pImgLocal", "pImgkey"),
                readStringWithFallback(menu, "pImgRemote", "pImgUrl"));

        item.squareImage = new ConfigItem.LocalRemotePair(
                readStringWithFallback(menu, "sImgLocal", "sImgkey"),
                readStringWithFallback(menu, "sImgRemote", "sImgUrl"));

        item.provider = readString(menu, "provider");
        item.uiView = readString(menu, "uiView");
        item.params = parseParams(menu.opt("params"));

        item.parent = parent;
        // The first enabled child becomes the default unless a later sibling has "default": true,
        // and the last flagged sibling wins. For children A, B (default) and C, the default is B.
        if (parent != null && (parent.defaultChild == null ||
                menu.optBoolean("default"))) {
            parent.defaultChild = item;
        }

        // This is set after the default-child step, so a child can become the default before its
        // own children exist; it stays null without an "items" array or an enabled child.
        item.children = parseItems(menu.optJSONArray("items"), item);

        return item;
    }

    private Menu2.MenuType parseType(JSONObject o) throws JSONException {
        String raw = readString(o, "type");
        if (raw == null) {
            return null;
        }

        // Lazily built lookup from lower-case type code to menu type.
        HashMap<String, Menu2.MenuType> lookup = this.typeMap;
        if (lookup == null) {
            lookup = new HashMap<>();
            this.typeMap = lookup;
            for (Menu2.MenuType type : Menu2.MenuType.values()) {
                lookup.put(type.code, type);
            }
        }

        // Only the input is lower-cased before the lookup, and a value with no matching code
        // yields null rather than an error.
        return lookup.get(raw.toLowerCase(Locale.US));
    }

    private DataNode parseParams(Object raw) throws JSONException {
        // A missing "params" key gives null rather than an empty node.
        return raw != null ?
                buildData(raw, null, null, null, null, this.dataFactory) : null;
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
                // As in ConfigParser, arrays are not flattened into dotted paths, and parse
                // failures are rethrown as JSONException.
                result = DataParser.create(factory).parse(raw);
            } catch (DataParser.DataParseException e) {
                throw new JSONException("Failed to parse array.");
            }
            if (root != null) {
                attachData(path, key, root, parent, result);
            }
        } else {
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
        // The first value registered under a dotted path is kept, so a literal key "a.b" and a
        // nested a to b path cannot both be stored at "a.b".
        if (!root.hasKey(path)) {
            root.put(path, data);
        }
        if (parent != root) {
            parent.put(key, data);
        }
    }

    private ArrayList<Menu2> parseItems(JSONArray array, ConfigItem parent) throws JSONException {
        if (array == null) {
            return null;
        }
        ArrayList<Menu2> result = null;
        ConfigItem item;
        final int length = array.length();
        for (int i = 0, n = length; i < n; i++) {
            JSONObject o = array.optJSONObject(i);
            item = this.parseItem(o, parent);
            if (item == null) {
                continue;
            }
            if (result == null) {
                // Sized for the whole array, even though disabled or non-object elements may leave
                // it partly empty.
                result = new ArrayList<>(length);
            }
            result.add(item);
        }
        return result;
    }

    // A JSON object value becomes Properties with lower-case keys (null if it has no usable entries);
    // a string value is trimmed and null if empty.
    private static Object readValue(JSONObject o, String subKey) {
        Object result = o.opt(subKey);
        if (result instanceof JSONObject) {
            JSONObject map = (JSONObject) result;
            result = null;
            Properties properties = null;
            Iterator<String> iterator = map.keys();
            while (iterator.hasNext()) {
                String tempKey = iterator.next();
                String value = readString(map, tempKey);
                // Nested entries go through readString, so blank values are skipped and non-string
                // values become text. For example {"EN":" Home ","fr":""} gives Properties
                // {"en":"Home"}, and an object with no usable entry gives null.
                if (tempKey == null || value == null) {
                    continue;
                }
                if (properties == null) {
                    properties = new Properties();
                    result = properties;
                }
                properties.put(tempKey.toLowerCase(Locale.US), value);
            }
        } else if (result instanceof String) {
            String str = (String) result;
            str = str.trim();
            if (str.length() == 0) {
                str = null;
            }
            result = str;
        }

        return result;
    }

    private static String readString(JSONObject o, String key) {
        // optString yields an empty string for a missing key, so a missing key and a blank value
        // both come back as null.
        String raw = o.optString(key);
        if (raw != null) {
            raw = raw.trim();
            if (raw.length() != 0) {
                return raw;
            }
        }
        return null;
    }

    /**
     * The alternate key is read only when the primary one is missing or blank.
     */
    private static String readStringWithFallback(JSONObject o, String key, String alternate) {
        String raw = readString(o, key);
        if (raw == null) {
            raw = readString(o, alternate);
        }
        return raw;
    }

}
