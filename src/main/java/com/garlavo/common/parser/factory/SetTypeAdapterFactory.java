package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.SetTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The factory to create the instance of {@link SetTypeAdapter}
 * for the {@link Type}, which is an {@link ParameterizedType}
 * with some implement of {@link Set}.
 */
public class SetTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public SetTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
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

        // Only parameterized types reach the check. A raw Set.class is a Class, not a
        // ParameterizedType, so it returns null.
        if (type != null && type instanceof ParameterizedType)
        {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();

            // Raw types are compared by identity, so only Set, HashSet and LinkedHashSet match.
            // Other implementations and subclasses, such as TreeSet, return null.
            if (Set.class == rawType || HashSet.class == rawType ||
                    LinkedHashSet.class == rawType)
            {
                result = new SetTypeAdapter(instanceCreators, typeAdapterFactories);
            }
        }

        return result;
    }
}
