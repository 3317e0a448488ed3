package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.creator.InstanceCreator;
import java.util.List;

/**
 * The base factory.
 */
public abstract class BaseTypeAdapterFactory implements TypeAdapterFactory
{
    /**
     * The {@link List} of {@link InstanceCreator}.
     */
    protected final List<InstanceCreator> instanceCreators;

    /**
     * The {@link List} of {@link TypeAdapterFactory}.
     */
    protected final List<TypeAdapterFactory> typeAdapterFactories;

    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator}.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory}.
     */
    public BaseTypeAdapterFactory(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories)
    {
        // The lists are stored as given, not copied. Later changes made by their owner are seen
        // here, and the same references are passed to each adapter created.
        this.instanceCreators = instanceCreators;
        this.typeAdapterFactories = typeAdapterFactories;
    }
}
