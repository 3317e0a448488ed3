/*
 * Builds a Java array from the child readers under a name. The element adapter comes from the
 * array's component type, and each child is read into its own slot. An element that reads as null
 * or throws keeps the array's default value at that index, so the length always equals the child
 * count.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.BaseTypeAdapter;
import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.TypeAdapterFactory;
import com.garlavo.common.parser.generic.GenericTypes;
import com.garlavo.common.parser.reader.Reader2;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.List;

public class ArrayTypeAdapter extends BaseTypeAdapter<Object> {

    public ArrayTypeAdapter(List<InstanceCreator> instanceCreators,
            List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object readValue(final Reader2 reader, final ParserNode node, final String name)
            throws ParseException2 {
        // componentType is the erased Class used to allocate the array, while elementType may keep
        // type arguments and is what the element adapter and the child nodes see.
        final Class<?> componentType = GenericTypes.getArrayComponentType(node.getType());
        // For a generic array such as List<String>[], elements keep their type arguments.
        final Type elementType = node.getType() instanceof GenericArrayType
                ? ((GenericArrayType) node.getType()).getGenericComponentType() : componentType;
        // A null component type, or no adapter for the element type, returns null before any
        // children are fetched.
        final TypeAdapter<?> elementTypeAdapter = componentType == null ? null : getTypeAdapter(elementType);
        if (elementTypeAdapter == null) {
            return null;
        }

        final List<Reader2> readers = reader.children(name);
        if (readers == null) {
            return null;
        }

        // Sized to the child count up front; e.g. three children give a length-3 array, and an
        // int[] starts filled with zeros.
        Object array = Array.newInstance(componentType, readers.size());
        if (array == null) {
            throw new ParseException2("there are some errors occurred, while creating the instance of node \"" + node
                    + "\", create instance error.");
        }
        for (int i = 0; i < readers.size(); i++) {
            try {

                final Object child = elementTypeAdapter
                        .read(readers.get(i), new ParserNode(elementType, node.getTransmitAnnotations()));
                if (child == null) {
                    // A null element is skipped rather than set, because Array.set rejects null
                    // for a primitive component type.
                    continue;
                }
                Array.set(array, i, child);

            } catch (ParseException2 e) {
                // Failures are printed and the loop goes on, so one bad element does not lose the
                // rest.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
