package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.EnumTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The factory to create the instance of {@link EnumTypeAdapter}
 * for the {@link Type}, which is an enum.
 */
public class EnumTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public EnumTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeAdapter create(Type type)
    {
        TypeAdapter result = null;

        // Null and non-Class types, including parameterized ones, return null.
        if (type != null && type instanceof Class)
        {
            Class clazz = (Class) type;
            // This also holds for constant-specific body classes, which are anonymous subclasses
            // of the enum, and for Enum itself. A new adapter is built for each match.
            if (Enum.class.isAssignableFrom(clazz))
            {
                result = new EnumTypeAdapter(instanceCreators, typeAdapterFactories);
            }
        }

        return result;
    }
}
