package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.RadixTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the int type.
 * <ul>
 * <li>The input string will be parsed by {@link Integer#parseInt(String, int)} based
 * on the given radix.</li>
 * <li>The invalid string (which can't be parsed by {@link Integer#parseInt(String, int)})
 * is null.</li>
 * </ul>
 */
public class IntegerTypeAdapter extends RadixTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public IntegerTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * Parse the input string to a Integer instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Integer. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    @Override
    protected Object parseWithRadix(String value, ParserNode node, int radix) throws ParseException2
    {
        return parseInteger(value, node, radix);
    }

    /**
     * Parse the input string to a Integer instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Integer. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    protected Integer parseInteger(String value, ParserNode node, int radix) throws ParseException2
    {
        Integer result;

        try
        {
            // Integer.parseInt rejects a "0x" prefix, so stripHexPrefix runs first. A leading '+'
            // or '-' is allowed. With radix 16, "ff" gives 255 and "-80000000" gives
            // Integer.MIN_VALUE. In radix 10, "2147483648" is one past the maximum and throws.
            result = Integer.parseInt(this.stripHexPrefix(value, radix), radix);
        }
        catch (NumberFormatException e)
        {
            // If the data format is a number but has some mistake, maybe the exception will be issued.
            ObjectParser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". " +
                    "[Exception:{}]", value, "Integer", node, e);
            // Overflow, an empty string, stray characters and a radix outside 2 to 36 all end
            // here. The value is logged as a warning and mapped to null instead of failing the
            // parse.
            result = null;
        }

        return result;
    }
}
