/*
 * Gives every adapter the same read path: read checks the reader, takes the name from the node's
 * key or a ParsedField annotation, lets the reader resolve any aliases, then hands off to the
 * subclass's readValue. Subclasses call back into the two injected lists. createInstance uses the
 * first instance creator that matches, and getTypeAdapter asks each factory in turn for an adapter
 * for a nested type.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.annotation.ParsedField;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.TypeAdapterFactory;
import com.garlavo.common.parser.reader.Reader2;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseTypeAdapter<T> implements TypeAdapter<T> {
    /**
     * Order matters here: the first creator whose match returns true wins, so more specific
     * creators must come before general ones.
     */
    protected final List<InstanceCreator> instanceCreators;
    protected final List<TypeAdapterFactory> typeAdapterFactories;

    public BaseTypeAdapter(List<InstanceCreator> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        this.instanceCreators = instanceCreators;
        this.typeAdapterFactories = typeAdapterFactories;
    }

    /**
     * Returns null after logging a warning when no creator matches; the collection adapters then
     * return null as their result.
     */
    public Object createInstance(Type type, String jsonString) throws ParseException2 {
        for (InstanceCreator creator : instanceCreators) {
            if (creator.match(type)) {
                return creator.newInstance(type, jsonString);
            }
        }
        ObjectParser.getLogger().warn("Can not find the instance creator for the type \"" + type + "\".");
        return null;
    }

    /**
     * Returns the first non-null adapter from the factories, in list order; null means no factory
     * handles the type.
     */
    public TypeAdapter getTypeAdapter(Type fieldType) throws ParseException2 {
        for (TypeAdapterFactory factory : typeAdapterFactories) {
            final TypeAdapter adapter = factory.create(fieldType);
            if (adapter != null) {
                return adapter;
            }
        }
        return null;
    }

    protected abstract T readValue(Reader2 reader, ParserNode node, String name) throws ParseException2;

    @SuppressWarnings("unchecked")
    @Override
    public final T read(Reader2 reader, ParserNode parserNode) throws ParseException2 {
        if (reader == null) {
            return null;
        }

        String name = parserNode.getKey();

        String[] aliases = null;
        final ParsedField parsedField = parserNode.getAnnotation2(ParsedField.class);

        if (parsedField != null) {
            aliases = parsedField.aliases();
            // An empty aliases array is treated like no aliases, so resolve gets either null or at
            // least one alias.
            if (aliases == null || aliases.length <= 0) {
                aliases = null;
            }

            final String fieldName = parsedField.name();
            // A non-empty name from the annotation replaces the node's key; an empty string keeps
            // the key.
            if (fieldName != null && !fieldName.isEmpty()) {
                name = fieldName;
            }

            // Resolution runs only when the annotation is present; a null result makes the read
            // return null without calling readValue.
            reader = reader.resolve(reader, aliases);
            if (reader == null) {
                return null;
            }
        }

        return readValue(reader, parserNode, name);
    }
}
