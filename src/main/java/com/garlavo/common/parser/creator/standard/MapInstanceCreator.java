/*
 * Creates empty maps for parameterized Map, HashMap or LinkedHashMap types; the text argument is
 * ignored.
 */
package com.garlavo.common.parser.creator.standard;

import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MapInstanceCreator implements InstanceCreator {
    @Override
    public Object newInstance(Type type, String jsonString) throws ParseException2 {
        return createMap(type, jsonString);
    }

    @Override
    public boolean match(Type type) {
        // Raw Map types and other map classes such as TreeMap do not match.
        if (type == null || !(type instanceof ParameterizedType)) {
            return false;
        }
        final Type rawType = ((ParameterizedType) type).getRawType();
        return (Map.class == rawType || HashMap.class == rawType || LinkedHashMap.class == rawType);
    }

    public Map createMap(Type type, String jsonString) throws ParseException2 {
        final ParameterizedType pt = (ParameterizedType) type;
        final Type rawType = pt.getRawType();
        final Map map;
        // Only LinkedHashMap keeps insertion order; Map and HashMap both give a HashMap, and the
        // unchecked cast means this must follow a successful match.
        if (LinkedHashMap.class == rawType) {
            map = new LinkedHashMap();
        } else {
            map = new HashMap();
        }
        return map;
    }
}
