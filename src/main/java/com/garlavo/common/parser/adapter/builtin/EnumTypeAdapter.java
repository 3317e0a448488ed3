/*
 * Turns text into an enum constant by passing the node's type and the text to the instance
 * creators. The first creator that matches the enum type decides which constant the text maps to.
 * When none matches, the result is null.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;

import java.util.List;

public class EnumTypeAdapter extends ScalarTypeAdapter {

    public EnumTypeAdapter(List instanceCreators,
            List typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object parseValue(final String value, final ParserNode node) throws ParseException2 {
        return parseEnum(value, node);
    }

    protected Enum<?> parseEnum(final String value, final ParserNode node) throws ParseException2 {
        return (Enum<?>) createInstance(node.getType(), value);
    }

}
