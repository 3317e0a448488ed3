package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the double type.
 * <ul>
 * <li>The input string will be parser by {@link Double#parseDouble(String)}.</li>
 * <li>The invalid string (which can't be parsed by {@link Double#parseDouble(String)})
 * is null.</li>
 * </ul>
 */
public class DoubleTypeAdapter extends ScalarTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public DoubleTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2
    {
        return parseDouble(value, node);
    }

    /**
     * Parse the input string to a Double instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    protected Double parseDouble(String value, ParserNode node) throws ParseException2
    {
        Double result;

        try
        {
            // parseDouble trims surrounding whitespace and accepts "NaN", "Infinity" and a
            // trailing "d" or "f", so " 1.5d " gives 1.5. Overflow does not throw: "1e400" gives
            // Infinity.
            result = Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            // If the data format is a number but has some mistake, maybe the exception will be issued.
            ObjectParser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". " +
                    "[Exception:{}]", value, "Double", node, e);
            // Malformed text is logged together with the node and becomes null, so the rest of the
            // parse continues.
            result = null;
        }

        return result;
    }
}
