/*
 * Reads one text value and turns it into T. readValue fetches the text for the resolved name from
 * the reader and passes it to the subclass's parseValue. When no text is found it returns null and
 * nothing is parsed.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.annotation.Parsable;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.TypeAdapterFactory;
import com.garlavo.common.parser.reader.Reader2;

import java.util.List;

public abstract class ScalarTypeAdapter<T> extends BaseTypeAdapter<T> {

    public ScalarTypeAdapter(List<InstanceCreator> instanceCreators,
            List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    protected abstract T parseValue(String value, ParserNode node) throws ParseException2;

    @Override
    protected final T readValue(final Reader2 reader, final ParserNode node, final String name)
            throws ParseException2 {
        final Parsable parsable = node.getAnnotation2(Parsable.class);

        String key = name;
        // With a Parsable annotation the text is fetched with a null key, so the name is not used
        // for the lookup.
        if (parsable != null) {
            key = null;
        }

        final String value = reader.text(key);
        if (value == null) {
            return null;
        }
        return parseValue(value, node);
    }
}
