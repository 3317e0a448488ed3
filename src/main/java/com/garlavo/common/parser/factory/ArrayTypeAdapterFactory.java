package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.ArrayTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The factory to create the instance of {@link ArrayTypeAdapter}
 * for the {@link Type}, which is an array {@link Class}.
 */
public class ArrayTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public ArrayTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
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

        // Null types, and types that are neither a Class nor a GenericArrayType, return null. For a Class,
        // isArray holds for both primitive and object arrays, such as int[] and String[].
        if (type != null && (type instanceof Class || type instanceof GenericArrayType))
        {
            if ((type instanceof Class && ((Class) type).isArray()) || type instanceof GenericArrayType)
            {
                // A new adapter is built on each call, and it receives this factory's lists.
                result = new ArrayTypeAdapter(instanceCreators, typeAdapterFactories);
            }
        }

        return result;
    }
}
