/*
 * Adds radix selection to scalar parsing. parseValue uses base 10 unless the node's ParsedElement
 * annotation gives a positive index, which then becomes the radix. It passes the text and that
 * radix to the subclass's parseWithRadix.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.annotation.ParsedElement;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public abstract class RadixTypeAdapter<T> extends ScalarTypeAdapter<T> {

    public RadixTypeAdapter(List<InstanceCreator> instanceCreators,
            List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }


    /**
     * Strips a leading 0x or 0X only when the radix is 16, so "0x1F" becomes "1F" in base 16 but
     * stays unchanged in base 10; null stays null.
     */
    protected String stripHexPrefix(final String value, final int radix) {
        final String result;
        if (value == null) {
            result = null;
        } else if (radix == 16 && (value.startsWith("0x") || value.startsWith("0X"))) {
            result = value.substring(2);
        } else {
            result = value;
        }

        return result;
    }

    protected abstract T parseWithRadix(String value, ParserNode node, int radix)
            throws ParseException2;

    @Override
    protected final T parseValue(final String value, final ParserNode node) throws ParseException2 {
        int radix = 10;
        final ParsedElement parsedElement = node.getAnnotation2(ParsedElement.class);
        if (parsedElement != null) {
            final int index = parsedElement.index();
            // An index of zero or less keeps base 10; e.g. index 0 gives radix 10 and index 16
            // gives radix 16.
            if (index > 0 ) {
                radix = index;
            }
        }
        return parseWithRadix(value, node, radix);
    }
}
