/*
 * Wraps one org.json value (object, array or scalar) so it can be navigated by name. parse turns a
 * string into a reader over a JSONArray or JSONObject after removing a leading assignment such as
 * "x =" and a trailing semicolon. child, children and childMap wrap each sub-value in a new
 * JsonReader, so navigation builds a tree of readers over the same org.json objects. Lookups
 * return null rather than throwing when the content has the wrong shape or the key is absent.
 */
package com.garlavo.common.parser.reader.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.reader.AbstractReader;
import com.garlavo.common.parser.reader.Reader2;

public class JsonReader extends AbstractReader {
    /**
     * Any org.json value or null, set once in the constructor; each method branches on its runtime
     * type.
     */
    private final Object content;

    public JsonReader(Object content) {
        this.content = content;
    }

    /**
     * Returns null for null input. Otherwise it chooses array or object parsing from the first
     * non-blank character left after stripPrefix, and wraps any JSONException in ParseException2.
     */
    public static JsonReader parse(String jsonData) throws ParseException2 {
        JsonReader reader = null;
        if (jsonData != null) {
            jsonData = stripPrefix(jsonData);

            if (jsonData.trim().startsWith("[")) {
                try {
                    reader = new JsonReader(new JSONArray(jsonData));
                } catch (JSONException e) {
                    throw new ParseException2("An error occurs during parsing the string data to a JSONArray", e);
                }
            } else {
                try {
                    reader = new JsonReader(new JSONObject(jsonData));
                } catch (JSONException e) {
                    throw new ParseException2("An error occurs during parsing the string data to a JSONObject", e);
                }
            }
        }

        return reader;
    }

    /**
     * Keeps only the text after an '=' that comes before any '{', apostrophe or double quote,
     * trimmed and without one trailing ';'. For example, "var data = {\"a\":1};" becomes
     * "{\"a\":1}", while "{\"k\":\"x=y\"}" is left as is because '{' is met first.
     */
    private static String stripPrefix(String json) {
        if (json != null && !json.isEmpty()) {
            int index = -1;
            // The scan stops at the first '=' or at the first brace or quote, whichever comes
            // first.
            for (int i = 0; i < json.length(); i++) {
                char c = json.charAt(i);
                if (c == '=') {
                    index = i;
                    break;
                } else if (c == '{' || c == '\'' || c == '"') {
                    break;
                }
            }

            if (index >= 0) {
                String temp = json.substring(index + 1).trim();
                if (temp.endsWith(";")) {
                    temp = temp.substring(0, temp.length() - 1).trim();
                }

                if (temp.length() >= 0) {
                    json = temp;
                }
            }
        }

        return json;
    }

    @Override
    public Reader2 child(String name) {
        // A null name returns this same reader. A name looks up a property of a JSON object; other
        // content, or a missing key, gives null.
        Reader2 reader = this;
        if (content == null) {
            reader = null;
        } else if (name != null) {
            if (content instanceof JSONObject) {
                Object subContent = ((JSONObject) content).opt(name);
                reader = subContent == null ? null : new JsonReader(subContent);
            } else {
                reader = null;
            }
        }

        return reader;
    }

    @Override
    public List<Reader2> children(String name) {
        // With a null name the content itself must be an array; with a name, the named property of
        // an object must be an array. When neither holds, the result is null rather than an empty
        // list.
        List<Reader2> readers = null;
        if (content != null) {
            JSONArray jsonArray = null;
            if (name == null) {
                if (content instanceof JSONArray) {
                    jsonArray = (JSONArray) content;
                }
            } else {
                if (content instanceof JSONObject) {
                    jsonArray = ((JSONObject) content).optJSONArray(name);
                }
            }

            if (jsonArray != null) {
                readers = new ArrayList<Reader2>(jsonArray.length());
                // Every array element is wrapped, whether it is an object, an array or a scalar.
                for (int i = 0; i < jsonArray.length(); i++) {
                    readers.add(new JsonReader(jsonArray.opt(i)));
                }
            }
        }

        return readers;
    }

    @Override
    public String text(String name) {
        // With a null name, a scalar comes back as its string form, and an object or array gives
        // null. With a name, the property of an object is read as text, and a missing key gives
        // null.
        if (content == null) {
            return null;
        } else {
            if (name == null) {
                if (content instanceof JSONObject || content instanceof JSONArray) {
                    return null;
                } else {
                    return String.valueOf(content);
                }
            } else {
                if (content instanceof JSONObject) {
                    return ((JSONObject) content).optString(name, null);
                }

                return null;
            }
        }
    }

    @Override
    public Map<String, Reader2> childMap(String name) {
        // Builds a map from property names to readers over their values. A null name uses this
        // object; any other name uses the named nested object. The result is null when that target
        // is not a JSON object.
        Map<String, Reader2> elementsMap = null;

        if (content != null && content instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) content;

            if (name != null) {
                jsonObject = jsonObject.optJSONObject(name);
            }

            final Iterator<String> iterator = jsonObject == null ? null : jsonObject.keys();

            if (iterator != null) {
                // LinkedHashMap keeps the order in which the key iterator returns the keys.
                elementsMap = new LinkedHashMap<String, Reader2>();

                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    elementsMap.put(key, new JsonReader(jsonObject.opt(key)));
                }
            }
        }

        return elementsMap;
    }

    @Override
    public String toString() {
        return "JsonReader{" +
                "content=" + content +
                "} " + super.toString();
    }
}
