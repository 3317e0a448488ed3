/*
 * Static helpers that read element types out of reflection Types: the component of an array, the
 * element of a Set or List, and the key or value of a Map. Each helper checks the shape of the
 * type it gets and returns null on null input or on any shape it does not handle, so callers must
 * null-check. The collection helpers accept any subtype of the collection interface and hand back
 * the type argument as declared, which may be a Class, a ParameterizedType, a wildcard or a type
 * variable.
 */
package com.garlavo.common.parser.generic;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericTypes {

    /**
     * String[].class gives String.class and List<String>[] gives List.class; a plain non-array
     * class gives null.
     */
    public static Class<?> getArrayComponentType(final Type type) {
        if (type == null) {
            return null;
        }

        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return ((Class<?>) type).getComponentType();
        }

        if (type instanceof GenericArrayType) {
            final Type component = ((GenericArrayType) type).getGenericComponentType();
            // List<String>[] gives List; a type variable or nested generic array gives null.
            return component instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) component).getRawType() : null;
        }

        return null;
    }

    public static Type getSetElementType(final Type type) {
        Type setType = null;

        if (type != null && type instanceof ParameterizedType) {
            final ParameterizedType pt = (ParameterizedType) type;
            Class<?> rawType = pt.getRawType() != null && pt.getRawType() instanceof Class ?
                    (Class<?>) pt.getRawType() :
                    null;
            // Any subtype counts, so HashSet<Integer> gives Integer; a raw Set is not a
            // ParameterizedType and gives null.
            if (Set.class.isAssignableFrom(rawType)) {
                Type[] typeArguments = pt.getActualTypeArguments();
                if (typeArguments != null && typeArguments.length > 0) {
                    setType = pt.getActualTypeArguments()[0];
                }
            }
        }
        return setType;
    }


    public static Type getListElementType(final Type type) {
        Type listType = null;

        if (type != null && type instanceof ParameterizedType) {
            final ParameterizedType pt = (ParameterizedType) type;
            Class<?> rawType = pt.getRawType() != null && pt.getRawType() instanceof Class ?
                    (Class<?>) pt.getRawType() :
                    null;
            // Any subtype counts, so ArrayList<String> gives String and List<List<Long>> gives the
            // ParameterizedType List<Long>.
            if (List.class.isAssignableFrom(rawType)) {
                Type[] typeArguments = pt.getActualTypeArguments();
                if (typeArguments != null && typeArguments.length > 0) {
                    listType = pt.getActualTypeArguments()[0];
                }
            }
        }
        return listType;
    }


    /**
     * Reads the first declared argument, so Map<String, Long> and HashMap<String, Long> both give
     * String.
     */
    public static Type getMapKeyType(final Type type) {
        Type mapKeyType = null;

        if (type != null && type instanceof ParameterizedType) {
            final ParameterizedType pt = (ParameterizedType) type;
            Class<?> rawType = pt.getRawType() != null && pt.getRawType() instanceof Class ?
                    (Class<?>) pt.getRawType() :
                    null;
            if (Map.class.isAssignableFrom(rawType)) {
                Type[] typeArguments = pt.getActualTypeArguments();
                if (typeArguments != null && typeArguments.length >= 1) {
                    mapKeyType = pt.getActualTypeArguments()[0];
                }
            }
        }
        return mapKeyType;
    }

    /**
     * Needs at least two declared arguments, so Map<String, Long> gives Long; only the arguments
     * of the given type are read, not those of the Map it implements, so a Map subtype declared
     * with one type argument gives null here.
     */
    public static Type getMapValueType(final Type type) {
        Type mapValueType = null;

        if (type != null && type instanceof ParameterizedType) {
            final ParameterizedType pt = (ParameterizedType) type;
            Class<?> rawType = pt.getRawType() != null && pt.getRawType() instanceof Class ?
                    (Class<?>) pt.getRawType() :
                    null;
            if (Map.class.isAssignableFrom(rawType)) {
                Type[] typeArguments = pt.getActualTypeArguments();
                if (typeArguments != null && typeArguments.length >= 2) {
                    mapValueType = pt.getActualTypeArguments()[1];
                }
            }
        }
        return mapValueType;
    }
}
