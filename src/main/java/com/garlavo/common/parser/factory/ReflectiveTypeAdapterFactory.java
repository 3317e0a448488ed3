package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.ReflectiveTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.filter.ParseFilter;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The factory to create the instance of {@link ReflectiveTypeAdapter}
 * for the {@link Class} instances, which are not arrays.
 */
public class ReflectiveTypeAdapterFactory extends BaseTypeAdapterFactory
{
    /**
     * The {@link List} of {@link ParseFilter}.
     */
    protected final List<ParseFilter> exclusionStrategies;

    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     * @param exclusionStrategies The {@link List} of {@link ParseFilter}.
     */
    public ReflectiveTypeAdapterFactory(List<InstanceCreator> instanceCreators,
                                        List<TypeAdapterFactory> typeAdapterFactories,
                                        List<ParseFilter> exclusionStrategies)
    {
        super(instanceCreators, typeAdapterFactories);
        // The filter list is kept as given, not copied, and is handed to every adapter created.
        this.exclusionStrategies = exclusionStrategies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeAdapter create(Type type) throws ParseException2
    {
        TypeAdapter result = null;

        // Any non-array Class is accepted, including primitives, String, enums and collection
        // interfaces, so this factory also matches types the more specific factories handle.
        // Parameterized types are not Class instances and return null.
        if (type != null && type instanceof Class)
        {
            Class clazz = (Class) type;
            if (!clazz.isArray())
            {
                // A new adapter is built on each call.
                result = new ReflectiveTypeAdapter(instanceCreators, typeAdapterFactories, exclusionStrategies);
            }
        }

        return result;
    }
}
