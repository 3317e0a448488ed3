package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.lang.reflect.Type;

/**
 * The interface of a factory to create the instance of {@link TypeAdapter}
 * for some instances of {@link Type}.
 */
public interface TypeAdapterFactory
{
    /**
     * Create the instance of {@link TypeAdapter} for a {@link Type}.
     *
     * @param type The {@link Type} to match.
     *
     * @return The {@link TypeAdapter} instance, or null when the {@link Type} is not match.
     *
     * @throws ParseException2 Any errors.
     */
    TypeAdapter create(Type type) throws ParseException2;
}
