package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.MapTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The factory to create the instance of {@link MapTypeAdapter}
 * for the {@link Type}, which is an {@link ParameterizedType} with some
 * implement of {@link Map}.
 */
public class MapTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public MapTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeAdapter create(Type type) throws ParseException2
    {
        TypeAdapter result = null;

        // Only parameterized types reach the check. A raw Map.class is a Class, not a
        // ParameterizedType, so it returns null.
        if (type != null && type instanceof ParameterizedType)
        {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();

            // Raw types are compared by identity, so only Map, HashMap and LinkedHashMap match.
            // Other implementations and subclasses, such as TreeMap, return null.
            if (Map.class == rawType || HashMap.class == rawType ||
                    LinkedHashMap.class == rawType)
            {
                result = new MapTypeAdapter(instanceCreators, typeAdapterFactories);
            }
        }

        return result;
    }
}
