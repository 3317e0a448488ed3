/*
 * Reads configuration carried in a View's tag text. getTagValue returns the text inside a "label
 * (...)" tag, while parseTagAssignments splits a semicolon list into key=value statements and
 * reports each one to a TagCallback, either as a plain value or, for bracketed lists, as a
 * TagFilter of enabled and disabled items. One static TagFilter and two static lists are reused by
 * every call, so a callback must read or copy the filter before the next filter statement
 * overwrites it, and concurrent calls would share that state.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

public final class TagParser {
    private static final TagFilter filter = new TagFilter();
    private static final ArrayList<String> enabledTags = new ArrayList<>();
    private static final ArrayList<String> disabledTags = new ArrayList<>();

    public static String getTagValue(View v, String param) {
        String value = null;

        Object tag = v.getTag();
        // Tags that are not text, or are blank after trimming, give null.
        if (tag instanceof CharSequence) {
            String tagStr = tag.toString().trim();
            if (tagStr.length() != 0) {
                value = extractAfterLabel(tagStr, param);
            }
        }

        return value;
    }

    // Parses statements like "key=value;key=[a,^b];key=^[c]"; a leading '^' negates a filter or an item.
    public static void parseTagAssignments(View v, String tagStr, TagCallback callback) {

        if (tagStr == null) return;

        tagStr = tagStr.trim();


        if (tagStr.length() == 0) return;

        boolean negated, enabled;
        TagFilter filter = TagParser.filter;
        ArrayList<String> enabledTags = TagParser.enabledTags;
        ArrayList<String> disabledTags = TagParser.disabledTags;
        String[] statements = tagStr.split(";");
        String[] tokens;
        String token;
        String key;
        String value;
        char tc;
        int ntc, vlen;

        for (String statement : statements) {
            token = statement.trim();
            if (token.length() == 0) continue;
            tokens = token.split("=");
            // Statements such as "a" or "a=b=c" stop the whole parse after onParseError; callbacks
            // already made for earlier statements stand.
            if (tokens.length != 2) {
                callback.onParseError("token", token, tagStr);
                return;
            }

            key = tokens[0].trim();
            value = tokens[1].trim();
            if (key.length() == 0 || value.length() == 0) {
                callback.onParseError("token", token, tagStr);
                return;
            }

            negated = false;
            // ntc is the index where list items begin: 1 after "[", 2 after "^["; a lone "^" keeps
            // tc as '^' and is reported as a plain value.
            ntc = 1;
            tc = value.charAt(0);
            if ((tc == '^')) {
                negated = true;
                ntc = 2;
                tc = value.length() > 1 ? value.charAt(1) : '^';
            }

            if (tc == '[') {
                // Worked example: "^[a,^b]" gives vlen 6 and items "a,^b"; "[]" yields one empty
                // item and so an error.
                vlen = value.length() - 1;
                if (value.charAt(vlen) != ']') {
                    callback.onParseError("array", value, tagStr);
                    return;
                }

                tokens = value.substring(ntc, vlen).split(",");

                enabledTags.clear();
                disabledTags.clear();
                for (String t : tokens) {
                    t = t.trim();
                    vlen = t.length();
                    if (vlen == 0) {
                        callback.onParseError("array", value, tagStr);
                        return;
                    }

                    enabled = true;
                    // Disabled items are stored with their leading '^' still attached.
                    if (t.charAt(0) == '^') {
                        if (vlen == 1) {
                            callback.onParseError("array", value, tagStr);
                            return;
                        }
                        enabled = false;
                    }
                    if (enabled) {
                        enabledTags.add(t);
                    } else {
                        disabledTags.add(t);
                    }
                }

                filter.negated = negated;
                // An empty side becomes null rather than an empty array.
                filter.onValues = listToArray(enabledTags);
                filter.offValues = listToArray(disabledTags);

                callback.onFilterTag(v, key, filter);
            } else {

                callback.onValueTag(v, key, value);
            }
        }
    }

    // Returns the text inside "label (...)"; without a label the whole string is returned.
    private static String extractAfterLabel(String str, String key) {
        // A null or blank label returns the whole trimmed tag.
        if (key == null) return str;
        key = key.trim();
        int klen = key.length();
        if (klen == 0) return str;

        int last = str.length() - 1;
        int tail = last - klen;
        // The string must be at least three characters longer than the label, leaving room for
        // '(', one character and ')', as in "ab(x)" for label "ab".
        if (tail < 2) return null;


        if (str.charAt(last) != ')') return null;
        if (str.startsWith(key)) {
            // Only spaces may sit between the label and '('; any other character, such as the 's'
            // of "sizes (x)" for label "size", ends the scan with null. Example: "size (12)"
            // returns "12".
            for (int i = klen; i < last; i++) {
                char c = str.charAt(i);
                if (c == ' ') {
                    continue;


                }
                if (c == '(') {
                    if (last > i) {
                        str = str.substring(i + 1, last).trim();
                        if (str.length() != 0) {


                            return str;
                        }
                    }
                }
                break;
            }
        }

        return null;
    }


    private static String[] listToArray(ArrayList<String> list) {
        String[] result;
        int size = list.size();
        if (size == 0) {
            result = null;
        } else {
            result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    public interface TagCallback {
        void onFilterTag(View v, String name, TagFilter filter);

        void onValueTag(View v, String name, String value);

        void onParseError(String type, String substitute, String source);
    }

    public static final class TagFilter {
        public boolean negated;
        public String[] onValues;
        public String[] offValues;

        TagFilter() {

        }
    }
}
