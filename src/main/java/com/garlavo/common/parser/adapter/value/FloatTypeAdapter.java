package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ObjectParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the float type.
 * <ul>
 * <li>The input string will be parser by {@link Float#parseFloat(String)}.</li>
 * <li>The invalid string (which can't be parsed by {@link Float#parseFloat(String)})
 * is null.</li>
 * </ul>
 */
public class FloatTypeAdapter extends ScalarTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public FloatTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2
    {
        return parseFloat(value, node);
    }

    /**
     * Parse the input string to a Float instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @return The parsed result, or null if the input can't be parsed.
     * @throws ParseException2 Any internal errors.
     */
    protected Float parseFloat(String value, ParserNode node) throws ParseException2
    {
        Float result;

        try
        {
            // parseFloat trims whitespace and accepts "NaN" and "Infinity". Values beyond the
            // float range do not throw: "3.5e38" gives Infinity. Excess digits are rounded
            // silently, so "16777217" gives 16777216.
            result = Float.parseFloat(value);
        }
        catch (NumberFormatException e)
        {
            // If the data format is a number but has some mistake, maybe the exception will be issued.
            ObjectParser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". " +
                    "[Exception:{}]", value, "Float", node, e);
            // Malformed text is logged together with the node and becomes null, so the rest of the
            // parse continues.
            result = null;
        }

        return result;
    }
}
