package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.RadixTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the long type.
 * <ul>
 * <li>The input string will be parsed by {@link Long#parseLong(String, int)} based
 * on the given radix.</li>
 * <li>The invalid string (which can't be parsed by {@link Long#parseLong(String, int)})
 * is null.</li>
 * </ul>
 */
public class LongTypeAdapter extends RadixTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public LongTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * Parse the input string to a Long instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Long. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    @Override
    protected Object parseWithRadix(String value, ParserNode node, int radix) throws ParseException2
    {
        return parseLong(value, node, radix);
    }

    /**
     * Parse the input string to a Long instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Long. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    protected Long parseLong(String value, ParserNode node, int radix) throws ParseException2
    {
        Long result;

        try
        {
            // Long.parseLong rejects a "0x" prefix and an "L" suffix, so stripHexPrefix runs
            // first. With radix 16, "7fffffffffffffff" gives Long.MAX_VALUE. In radix 10,
            // "9223372036854775808" is one past it and throws.
            result = Long.parseLong(this.stripHexPrefix(value, radix), radix);
        }
        catch (NumberFormatException e)
        {
            // If the data format is a number but has some mistake, maybe the exception will be issued.
            ObjectParser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". " +
                    "[Exception:{}]", value, "Long", node, e);
            // Overflow, an empty string, stray characters and a radix outside 2 to 36 all end
            // here. The value is logged as a warning and mapped to null instead of failing the
            // parse.
            result = null;
        }

        return result;
    }
}
