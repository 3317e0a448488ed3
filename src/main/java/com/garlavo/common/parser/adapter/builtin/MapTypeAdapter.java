/*
 * Reads a map with string keys. It finds an adapter for the value type, gets the child readers
 * keyed by name and creates an empty map through the instance creators. Each child's parsed value
 * is stored under its key. Any other key type, a missing adapter, missing children or a null map
 * gives null.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.BaseTypeAdapter;
import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.generic.GenericTypes;
import com.garlavo.common.parser.reader.Reader2;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MapTypeAdapter extends BaseTypeAdapter<Object> {

    public MapTypeAdapter(List instanceCreators,
            List typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object readValue(final Reader2 reader, final ParserNode node, final String name)
            throws ParseException2 {
        return readMap(reader, node, name);
    }

    protected Map<String, ?> readMap(Reader2 reader, ParserNode node, String name)
            throws ParseException2 {
        final Type keyType = GenericTypes.getMapKeyType(node.getType());

        // currently,the key of map only support string
        if (String.class != keyType) {
            return null;
        }

        final Type valueType = GenericTypes.getMapValueType(node.getType());
        final TypeAdapter valueTypeAdapter = getTypeAdapter(valueType);
        if (valueTypeAdapter == null) {
            return null;
        }

        final Map<String, Reader2> readerMap = reader.childMap(name);
        if (readerMap == null) {
            return null;
        }

        // Created with null text; for a LinkedHashMap type the map creator returns a LinkedHashMap
        // and otherwise a HashMap, so whether child order survives depends on the declared type.
        final Map map = (Map) createInstance(node.getType(), null);
        if (map == null) {
            return null;
        }

        for (final String key : readerMap.keySet()) {
            try {
                final Object child = valueTypeAdapter
                        .read(readerMap.get(key), new ParserNode(valueType, node.getTransmitAnnotations()));
                // A null value is still stored under its key; a value that throws is printed and
                // its key left out.
                map.put(key, child);
            } catch (ParseException2 e) {
                e.printStackTrace();
            }
        }

        return map;
    }
}
