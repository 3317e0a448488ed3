/*
 * Returns the text unchanged; a subclass can override parseString to transform it. A missing value
 * never reaches it, because the scalar base returns null first.
 */
package com.garlavo.common.parser.adapter.builtin;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;

import java.util.List;

public class StringTypeAdapter extends ScalarTypeAdapter {

    public StringTypeAdapter(List instanceCreators,
            List typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2 {
        return parseString(value, node);
    }

    protected String parseString(final String value, final ParserNode node) throws ParseException2 {
        return value;
    }

}
