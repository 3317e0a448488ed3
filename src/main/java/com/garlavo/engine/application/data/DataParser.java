/*
 * Builds DataNode trees from JSON through a pluggable DataFactory; create returns the JSON
 * implementation. parse accepts an org.json JSONObject or JSONArray, or text, which first has a
 * leading "name =" and one trailing semicolon cut off. Objects become dictionaries, arrays become
 * arrays and every other value a primitive, built recursively depth first. A null source or empty
 * text yields UNDEFINED, while JSON errors and other source types raise DataParseException.
 */
package com.garlavo.engine.application.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class DataParser {

    private final DataFactory factory;

    protected DataParser() {
        this(null);
    }

    protected DataParser(final DataFactory f) {
        // A null factory falls back to DataFactory.DEFAULT, so factory is never null.
        factory = f != null ? f : DataFactory.DEFAULT;
    }

    public static DataParser create(final DataFactory factory) {
        return new JsonDataParser(factory);
    }

    public abstract DataNode parse(Object source) throws DataParseException;

    protected PrimitiveData createPrimitive(final Object primitive) {
        return factory.createPrimitive(primitive);
    }

    protected ArrayData createArray() {
        return factory.createArray();
    }

    protected DictionaryData createDictionary() {
        return factory.createDictionary();
    }

    static final class JsonDataParser extends DataParser {

        JsonDataParser() {
            super();
        }

        JsonDataParser(final DataFactory factory) {
            super(factory);
        }

        @Override
        public DataNode parse(Object source) throws DataParseException {
            DataNode result = null;

            // A null source, and text that is empty after stripping, give UNDEFINED rather than an
            // error.
            if (source != null) {

                if (source instanceof JSONArray || source instanceof JSONObject) {

                    try {
                        result = convert(source);
                    } catch (JSONException ex) {
                        throw new DataParseException(ex);
                    }

                } else if (source instanceof CharSequence) {

                    final String json = stripAssignment(source.toString());

                    if (json.length() != 0) {

                        final JSONTokener tokener = new JSONTokener(json);

                        try {
                            // nextValue reads only the first JSON value, so text such as "1 2"
                            // gives the primitive 1 and the rest is not examined.
                            result = convert(tokener.nextValue());
                        } catch (JSONException ex) {
                            throw new DataParseException(ex);
                        }
                    }

                } else {
                    // Anything else, such as a Number or a Map, is rejected here.
                    throw new DataParseException("Unsupported data source.");
                }
            }

            return DataNode.DataDefaults.orUndefined(result);
        }

        private DataNode convert(final Object source) throws JSONException {

            final DataNode node;

            if (source instanceof JSONObject) {
                node = convertObject((JSONObject) source);

            } else if (source instanceof JSONArray) {
                node = convertArray((JSONArray) source);

            } else {
                // Leaf values from org.json, such as String, Integer, Boolean or JSONObject.NULL,
                // go to the factory unchanged.
                node = createPrimitive(source);
            }

            return node;
        }

        private DataNode convertObject(final JSONObject source) throws JSONException {

            final DictionaryData node = createDictionary();

            // Key order follows the JSONObject iterator; the default dictionary stores children in
            // a HashMap, which keeps no order.
            for (final Iterator iter = source.keys(); iter.hasNext(); ) {

                final String nodeId = iter.next().toString();
                final Object nodeData = source.get(nodeId);

                node.put(nodeId, convert(nodeData));
            }

            return node;
        }

        private DataNode convertArray(final JSONArray source) throws JSONException {

            final ArrayData node = createArray();

            for (int i = 0, e = source.length(); i < e; ++i) {

                final Object nodeData = source.get(i);

                node.add(convert(nodeData));
            }

            return node;
        }

        /**
         * Trims, then looks for '=' before the first brace, bracket or quote and cuts everything
         * up to and including it; a trailing ';' is then removed. "var data = {\"a\":1};" becomes
         * "{\"a\":1}", while "{\"k\":\"x=y\"}" is left whole because the scan stops at '{'.
         */
        private static String stripAssignment(final String input) {

            String result = input.trim();
            final int resultLength = result.length();

            if (resultLength != 0) {

                int assignIndex = -1;

                for (int i = 0; i < resultLength; ++i) {

                    final char c = result.charAt(i);

                    if (c == '=') {
                        assignIndex = i;
                        break;

                    } else if (c == '{' || c == '[' || c == '\'' || c == '"') {
                        break;
                    }
                }

                boolean strip = false;

                if (assignIndex >= 0) {
                    strip = true;
                    result = result.substring(assignIndex + 1);
                }

                // Only one semicolon goes, so "[1];;" leaves "[1];", which still parses since
                // nextValue stops after the array.
                if (result.endsWith(";")) {
                    strip = true;
                    result = result.substring(0, result.length() - 1);
                }

                // The input was trimmed already, so it is trimmed again only when something was
                // cut.
                if (strip) {
                    result = result.trim();
                }

            }

            return result;
        }

    }

    /**
     * Checked exception that carries either a message or the underlying JSONException as its
     * cause.
     */
    public static class DataParseException extends Exception {

        private static final long serialVersionUID = -6640651231994516728L;

        public DataParseException(final String message) {
            super(message);
        }

        public DataParseException(final Throwable cause) {
            super(cause);
        }
    }
}
