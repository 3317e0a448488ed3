package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.ListTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The factory to create the instance of {@link ListTypeAdapter}
 * for the {@link Type}, which is an {@link ParameterizedType}
 * with some implement of {@link List}.
 */
public class ListTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public ListTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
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

        // Only parameterized types reach the check. A raw List.class is a Class, not a
        // ParameterizedType, so it returns null.
        if (type != null && type instanceof ParameterizedType)
        {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();

            // Raw types are compared by identity, so only List, ArrayList and LinkedList match.
            // Other List implementations and subclasses, such as Vector, return null.
            if (List.class == rawType || ArrayList.class == rawType ||
                    LinkedList.class == rawType)
            {
                result = new ListTypeAdapter(instanceCreators, typeAdapterFactories);
            }
        }

        return result;
    }
}
