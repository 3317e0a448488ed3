/*
 * Reads a set the same way the list adapter reads a list. It uses an adapter for the element type,
 * the child readers under the name and an empty set from the instance creators, then adds one
 * value per child.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.BaseTypeAdapter;
import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.generic.GenericTypes;
import com.garlavo.common.parser.reader.Reader2;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class SetTypeAdapter extends BaseTypeAdapter<Object> {

    public SetTypeAdapter(List instanceCreators,
            List typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object readValue(final Reader2 reader, final ParserNode node, final String name)
            throws ParseException2 {
        return readSet(reader, node, name);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Set<Object> readSet(Reader2 reader, ParserNode node, String name)
            throws ParseException2 {
        final Type elementType = GenericTypes.getSetElementType(node.getType());
        @SuppressWarnings("rawtypes")
        final TypeAdapter elementTypeAdapter = getTypeAdapter(elementType);
        if (elementTypeAdapter == null) {
            return null;
        }

        final List<Reader2> readers = reader.children(name);
        if (readers == null) {
            return null;
        }

        @SuppressWarnings("rawtypes")
        final Set set = (Set) createInstance(node.getType(), null);
        if (set == null) {
            return null;
        }
        for (int i = 0; i < readers.size(); i++) {
            try {
                final Object child = elementTypeAdapter
                        .read(readers.get(i), new ParserNode(elementType, node.getTransmitAnnotations()));

                // Elements equal by equals collapse into one, so the set can be smaller than the
                // child count; an element that throws is printed and skipped.
                set.add(child);
            } catch (ParseException2 e) {
                e.printStackTrace();
            }
        }
        return set;
    }
}
