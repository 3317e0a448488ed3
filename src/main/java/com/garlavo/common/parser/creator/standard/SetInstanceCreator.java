/*
 * Creates empty sets for parameterized Set, HashSet or LinkedHashSet types; the text argument is
 * ignored.
 */
package com.garlavo.common.parser.creator.standard;

import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SetInstanceCreator implements InstanceCreator {
    @Override
    public Object newInstance(Type type, String jsonString) throws ParseException2 {
        return createSet(type, jsonString);
    }

    @Override
    public boolean match(Type type) {
        // Only parameterized types match, so a raw Set or a class such as TreeSet is not handled
        // here.
        if (type == null || !(type instanceof ParameterizedType)) {
            return false;
        }

        final Type rawType = ((ParameterizedType) type).getRawType();
        return (Set.class == rawType || HashSet.class == rawType || LinkedHashSet.class == rawType);
    }

    public Set<?> createSet(Type type, String jsonString) throws ParseException2 {
        final ParameterizedType pt = (ParameterizedType) type;
        final Type rawType = pt.getRawType();
        Set set;
        // LinkedHashSet keeps insertion order; Set and HashSet both get a HashSet, and the
        // unchecked cast means this must follow a successful match.
        if (LinkedHashSet.class == rawType) {
            set = new LinkedHashSet();
        } else {
            set = new HashSet();
        }
        return set;
    }

}
