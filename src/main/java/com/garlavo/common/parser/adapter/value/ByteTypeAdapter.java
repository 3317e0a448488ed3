package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.RadixTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the byte type.
 * <ul>
 * <li>The input string will be parsed by {@link Byte#parseByte(String, int)} based
 * on the given radix.</li>
 * <li>The invalid string (which can't be parsed by {@link Byte#parseByte(String, int)})
 * is null.</li>
 * </ul>
 */
public class ByteTypeAdapter extends RadixTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public ByteTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * Parse the input string to a Byte instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Byte. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    @Override
    protected Object parseWithRadix(String value, ParserNode node, int radix) throws ParseException2
    {
        return parseByte(value, node, radix);
    }

    /**
     * Parse the input string to a Byte instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @param radix The radix for parsing Byte. The int presentation means the base, such like 2 for binary,
     *              8 for octal, 10 for decimal, 16 for hexadecimal.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    protected Byte parseByte(String value, ParserNode node, int radix) throws ParseException2
    {
        Byte result;

        try
        {
            // Byte.parseByte rejects a "0x" prefix, so the value goes through stripHexPrefix
            // first. The range is -128 to 127: with radix 16, "7f" gives 127, while "80" is out of
            // range and throws.
            result = Byte.parseByte(this.stripHexPrefix(value, radix), radix);
        }
        catch (NumberFormatException e)
        {
            // If the data format is a number but has some mistake, maybe the exception will be issued.
            ObjectParser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". " +
                    "[Exception:{}]", value, "Byte", node, e);
            // Out-of-range numbers, an empty string, stray characters and a radix outside 2 to 36
            // all throw NumberFormatException. Each case is logged as a warning and mapped to null
            // instead of failing the parse.
            result = null;
        }

        return result;
    }
}
