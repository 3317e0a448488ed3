package com.garlavo.common.parser.factory;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.adapter.builtin.DateTypeAdapter;
import com.garlavo.common.parser.adapter.builtin.StringTypeAdapter;
import com.garlavo.common.parser.adapter.value.BooleanTypeAdapter;
import com.garlavo.common.parser.adapter.value.ByteTypeAdapter;
import com.garlavo.common.parser.adapter.value.CharacterTypeAdapter;
import com.garlavo.common.parser.adapter.value.DoubleTypeAdapter;
import com.garlavo.common.parser.adapter.value.FloatTypeAdapter;
import com.garlavo.common.parser.adapter.value.IntegerTypeAdapter;
import com.garlavo.common.parser.adapter.value.LongTypeAdapter;
import com.garlavo.common.parser.adapter.value.ShortTypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * The registry to return the instance of {@link TypeAdapterFactory},
 * which can provide the instance of {@link TypeAdapter}.
 */
public class TypeAdapterRegistry
{
    /**
     * {@link TypeAdapterFactory} for the types Byte and byte.
     */
    private final TypeAdapterFactory byteFactory;

    /**
     * {@link TypeAdapterFactory} for the types Short and short.
     */
    private final TypeAdapterFactory shortFactory;

    /**
     * {@link TypeAdapterFactory} for the types Integer and int.
     */
    private final TypeAdapterFactory intFactory;

    /**
     * {@link TypeAdapterFactory} for the types Long and long.
     */
    private final TypeAdapterFactory longFactory;

    /**
     * {@link TypeAdapterFactory} for the types Float and float.
     */
    private final TypeAdapterFactory floatFactory;

    /**
     * {@link TypeAdapterFactory} for the types Double and double.
     */
    private final TypeAdapterFactory doubleFactory;

    /**
     * {@link TypeAdapterFactory} for the types Boolean and boolean.
     */
    private final TypeAdapterFactory booleanFactory;

    /**
     * {@link TypeAdapterFactory} for the types Character and char.
     */
    private final TypeAdapterFactory charFactory;

    /**
     * {@link TypeAdapterFactory} for the type String.
     */
    private final TypeAdapterFactory stringFactory;

    /**
     * {@link TypeAdapterFactory} for the type Date.
     */
    private final TypeAdapterFactory dateFactory;

    /**
     * {@link TypeAdapterFactory} for enum.
     */
    private final TypeAdapterFactory enumFactory;

    /**
     * {@link TypeAdapterFactory} for list.
     */
    private final TypeAdapterFactory listFactory;

    /**
     * {@link TypeAdapterFactory} for set.
     */
    private final TypeAdapterFactory setFactory;

    /**
     * {@link TypeAdapterFactory} for map.
     */
    private final TypeAdapterFactory mapFactory;

    /**
     * {@link TypeAdapterFactory} for array.
     */
    private final TypeAdapterFactory arrayFactory;

    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} for {@link TypeAdapter}.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} for {@link TypeAdapter}.
     * @param defaultPattern    The default pattern for {@link Date}.
     * @param defaultTimeZone   The default time zone of the {@link Date}.
     */
    public TypeAdapterRegistry(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories,
                               String defaultPattern, String defaultTimeZone)
    {
        // Each scalar type is registered in both its wrapper and primitive form. int.class and
        // Integer.class are distinct Class objects, and createFactory matches by identity, so
        // listing only one form would miss the other.
        this.byteFactory = createFactory(new ByteTypeAdapter(instanceCreators, typeAdapterFactories), Byte.class, byte.class);
        this.shortFactory = createFactory(new ShortTypeAdapter(instanceCreators, typeAdapterFactories), Short.class, short.class);
        this.intFactory = createFactory(new IntegerTypeAdapter(instanceCreators, typeAdapterFactories), Integer.class, int.class);
        this.longFactory = createFactory(new LongTypeAdapter(instanceCreators, typeAdapterFactories), Long.class, long.class);
        this.floatFactory = createFactory(new FloatTypeAdapter(instanceCreators, typeAdapterFactories), Float.class, float.class);
        this.doubleFactory = createFactory(new DoubleTypeAdapter(instanceCreators, typeAdapterFactories), Double.class, double.class);
        this.booleanFactory = createFactory(new BooleanTypeAdapter(instanceCreators, typeAdapterFactories), Boolean.class, boolean.class);
        this.charFactory = createFactory(new CharacterTypeAdapter(instanceCreators, typeAdapterFactories), Character.class, char.class);
        // String and Date have no primitive form, so each registers a single type.
        this.stringFactory = createFactory(new StringTypeAdapter(instanceCreators, typeAdapterFactories), String.class);
        // Only the Date adapter receives the default pattern and time zone.
        this.dateFactory = createFactory(new DateTypeAdapter(instanceCreators, typeAdapterFactories,
                defaultPattern, defaultTimeZone), Date.class);
        // Unlike the fixed-type wrappers above, these factories inspect the requested type and
        // build a new adapter on each matching call.
        this.enumFactory = new EnumTypeAdapterFactory(instanceCreators, typeAdapterFactories);
        this.listFactory = new ListTypeAdapterFactory(instanceCreators, typeAdapterFactories);
        this.setFactory = new SetTypeAdapterFactory(instanceCreators, typeAdapterFactories);
        this.mapFactory = new MapTypeAdapterFactory(instanceCreators, typeAdapterFactories);
        this.arrayFactory = new ArrayTypeAdapterFactory(instanceCreators, typeAdapterFactories);
    }

    /**
     * Create a {@link TypeAdapterFactory} of a {@link TypeAdapter} for some certain {@link Type}.
     *
     * @param adapter The instance of {@link TypeAdapter}.
     * @param types   The array of {@link Type}.
     * @return The instance of {@link TypeAdapterFactory}.
     */
    public static TypeAdapterFactory createFactory(final TypeAdapter adapter, final Type... types)
    {
        return new TypeAdapterFactory()
        {
            @Override
            public TypeAdapter create(Type type)
            {
                TypeAdapter result = null;

                // A null type gives null. An empty types array never matches.
                if (type != null)
                {
                    for (Type typeItem : types)
                    {
                        // Types are compared by identity, so only the exact Class objects given
                        // will match. A subclass or a ParameterizedType such as List<Integer>
                        // returns null.
                        if (type == typeItem)
                        {
                            // Every match returns this one captured adapter instance, so all
                            // callers share it.
                            return adapter;
                        }
                    }
                }

                return result;
            }
        };
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Byte and byte.
     *
     * @return The {@link TypeAdapterFactory} for the types Byte and byte.
     */
    public TypeAdapterFactory getByteFactory()
    {
        return this.byteFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Short and short.
     *
     * @return The {@link TypeAdapterFactory} for the types Short and short.
     */
    public TypeAdapterFactory getShortFactory()
    {
        return this.shortFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Integer and int.
     *
     * @return The {@link TypeAdapterFactory} for the types Integer and int.
     */
    public TypeAdapterFactory getIntegerFactory()
    {
        return this.intFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Long and long.
     *
     * @return The {@link TypeAdapterFactory} for the types Long and long.
     */
    public TypeAdapterFactory getLongFactory()
    {
        return this.longFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Float and float.
     *
     * @return The {@link TypeAdapterFactory} for the types Float and float.
     */
    public TypeAdapterFactory getFloatFactory()
    {
        return this.floatFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Double and double.
     *
     * @return The {@link TypeAdapterFactory} for the types Double and double.
     */
    public TypeAdapterFactory getDoubleFactory()
    {
        return this.doubleFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Boolean and boolean.
     *
     * @return The {@link TypeAdapterFactory} for the types Boolean and boolean.
     */
    public TypeAdapterFactory getBooleanFactory()
    {
        return this.booleanFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the types Character and char.
     *
     * @return The {@link TypeAdapterFactory} for the types Character and char.
     */
    public TypeAdapterFactory getCharacterFactory()
    {
        return this.charFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the type String.
     *
     * @return The {@link TypeAdapterFactory} for the type String.
     */
    public TypeAdapterFactory getStringFactory()
    {
        return this.stringFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for the type Date.
     *
     * @return The {@link TypeAdapterFactory} for the type Date.
     */
    public TypeAdapterFactory getDateFactory()
    {
        return this.dateFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for enum.
     *
     * @return The {@link TypeAdapterFactory} for enum.
     */
    public TypeAdapterFactory getEnumFactory()
    {
        return this.enumFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for list.
     *
     * @return The {@link TypeAdapterFactory} for list.
     */
    public TypeAdapterFactory getListFactory()
    {
        return this.listFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for set.
     *
     * @return The {@link TypeAdapterFactory} for set.
     */
    public TypeAdapterFactory getSetFactory()
    {
        return this.setFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for map.
     *
     * @return The {@link TypeAdapterFactory} for map.
     */
    public TypeAdapterFactory getMapFactory()
    {
        return this.mapFactory;
    }

    /**
     * Get the {@link TypeAdapterFactory} for array.
     *
     * @return The {@link TypeAdapterFactory} for array.
     */
    public TypeAdapterFactory getArrayFactory()
    {
        return this.arrayFactory;
    }
}
