/*
 * Builds an object by reflection. It moves to the named child reader and creates an instance of
 * the node's type through the instance creators. It then walks the declared fields of the
 * instance's class and its superclasses, reading each one with the adapter the factories give for
 * the field's generic type. Fields rejected by the filters, fields with no adapter and fields
 * whose read fails keep whatever the instance started with.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.BaseTypeAdapter;
import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.TypeAdapterFactory;
import com.garlavo.common.parser.filter.ParseFilter;
import com.garlavo.common.parser.reader.Reader2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectiveTypeAdapter extends BaseTypeAdapter<Object> {
    /**
     * May be null, in which case no field is skipped.
     */
    protected final List<ParseFilter> exclusionStrategies;


    public ReflectiveTypeAdapter(List<InstanceCreator> instanceCreators,
            List<TypeAdapterFactory> typeAdapterFactories,
            List<ParseFilter> exclusionStrategies) {
        super(instanceCreators, typeAdapterFactories);

        this.exclusionStrategies = exclusionStrategies;
    }

    @Override
    protected Object readValue(Reader2 reader, ParserNode node, String name) throws ParseException2 {
        // A null name keeps the current reader, so the object is read from the data at hand rather
        // than from a named child.
        if (name != null) {
            reader = reader.child(name);
        }

        if (reader == null) {
            return null;
        }

        // The reader's own text is handed to createInstance so a creator that builds from text can
        // use it; the plain object creator ignores it.
        final String value = reader.text(null);
        final Object instance = createInstance(node.getType(), value);

        final Field[] allFields = instance == null ? null : getAllFields(instance.getClass());
        if (allFields == null) {
            return null;
        }

        for (Field field : allFields) {
            // Set on every field before filtering, so private fields can be written later in
            // setFieldValue.
            field.setAccessible(true);

            if (shouldSkipField(field)) {
                continue;
            }

            final TypeAdapter typeAdapter = getTypeAdapter(field.getGenericType());
            if (typeAdapter == null) {
                ObjectParser.getLogger().warn("An error occurs during parsing the field \"" + field.getName() + "\", can not find the type adapter of this field.");
                continue;
            }

            try {
                // Each field is read from the same object reader, with a node built from the field
                // itself.
                final Object child = typeAdapter.read(reader, new ParserNode(field));
                setFieldValue(instance, field, child);

            } catch (ParseException2 e) {
                ObjectParser.getLogger().warn("Failed to parse data for the parameter {}. exception: {}", name, e);
            }
        }

        return instance;
    }

    protected boolean shouldSkipField(Field field) {
        if (exclusionStrategies == null) {
            return false;
        }

        final Class<?> clazz = field.getType();
        for (ParseFilter strategy : exclusionStrategies) {
            if (strategy.skipClass(clazz) || strategy.skipField(field)) {
                return true;
            }
        }

        return false;
    }

    protected void setFieldValue(Object object, Field field, Object value) {
        // A null value leaves the field untouched, so a missing entry keeps the value set at
        // construction rather than clearing it.
        if (object == null || field == null || value == null) {
            return;
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Field[] getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();

        // Climbs to Object, collecting subclass fields first; e.g. for B extends A the result
        // lists B's fields and then A's, static fields included.
        while (clazz != null && clazz != Object.class) {
            final Field[] current_fields = clazz.getDeclaredFields();
            if (current_fields != null) {
                fields.addAll(Arrays.asList(current_fields));
            }
            clazz = clazz.getSuperclass();
        }

        return fields.toArray(new Field[fields.size()]);
    }
}
