/*
 * Creates empty lists for parameterized List, ArrayList or LinkedList types; the text argument is
 * ignored.
 */
package com.garlavo.common.parser.creator.standard;

import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ListInstanceCreator implements InstanceCreator {
    @Override
    public Object newInstance(Type type, String jsonString) throws ParseException2 {
        return createList(type, jsonString);
    }

    @Override
    public boolean match(Type type) {
        // Only parameterized types match, so a raw List or another collection type such as
        // Collection<String> is not handled here.
        if (type == null || !(type instanceof ParameterizedType)) {
            return false;
        }

        final Type rawType = ((ParameterizedType) type).getRawType();
        return (List.class == rawType || ArrayList.class == rawType || LinkedList.class == rawType);
    }

    @SuppressWarnings("rawtypes")
    public List<?> createList(Type type, String jsonString) throws ParseException2 {
        final ParameterizedType pt = (ParameterizedType) type;
        final Type rawType = pt.getRawType();
        List list;
        // LinkedList gets a LinkedList, while List and ArrayList both get an ArrayList; the
        // unchecked cast above means this must follow a successful match.
        if (LinkedList.class == rawType) {
            list = new LinkedList();
        } else {
            list = new ArrayList();
        }
        return list;
    }

}
