/*
 * Reads a list. It finds an adapter for the element type, fetches the child readers under the name
 * and creates an empty list through the instance creators. It then appends each child's parsed
 * value in order. A missing adapter, missing children or no list instance gives null rather than
 * an empty list.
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

@SuppressWarnings({"rawtypes", "unchecked"})
public class ListTypeAdapter extends BaseTypeAdapter<Object> {

    public ListTypeAdapter(List instanceCreators,
            List typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object readValue(final Reader2 reader, final ParserNode node, final String name)
            throws ParseException2 {
        return readList(reader, node, name);
    }

    protected List<Object> readList(Reader2 reader, ParserNode node, String name)
            throws ParseException2 {
        final Type elementType = GenericTypes.getListElementType(node.getType());
        final TypeAdapter elementTypeAdapter = getTypeAdapter(elementType);
        if (elementTypeAdapter == null) {
            return null;
        }

        final List<Reader2> readers = reader.children(name);
        if (readers == null) {
            return null;
        }

        // Created with null text because the list creator needs only the type; e.g.
        // LinkedList<String> gets a LinkedList and List<String> an ArrayList.
        final List list = (List) createInstance(node.getType(), null);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < readers.size(); i++) {
            try {

                final Object child = elementTypeAdapter
                        .read(readers.get(i), new ParserNode(elementType, node.getTransmitAnnotations()));

                // Null elements are added too, keeping positions aligned with the children; an
                // element that throws is printed and left out, so the list is one shorter.
                list.add(child);
            } catch (ParseException2 e) {
                e.printStackTrace();
            }
        }
        return list;
    }


}
