package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the boolean type.
 * <ul>
 * <li>The boolean true is "true".</li>
 * <li>The boolean false is "false".</li>
 * <li>The invalid string (value null or not "true" or "false") is null.</li>
 * </ul>
 */
public class BooleanTypeAdapter extends ScalarTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public BooleanTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2
    {
        // Matching is done by toBoolean, so an override of toBoolean changes what this adapter
        // returns for every node.
        return parseBoolean(value, node);
    }

    /**
     * Parse the input string to a Boolean instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @return The parsed result, or null if the input is neither "true" nor "false".
     * @throws ParseException2 Any internal errors.
     */
    protected Boolean parseBoolean(String value, ParserNode node) throws ParseException2
    {
        return toBoolean(value);
    }

    /**
     * Parse the input string to a boolean instance.
     *
     * @param value The input string needs to be parsed.
     * @return The parsed result, or null if the input is neither "true" nor "false".
     * @throws ParseException2 Any internal errors.
     */
    protected Boolean toBoolean(String value) throws ParseException2
    {
        Boolean result = null;

        // The match ignores case, so "TRUE" and "False" also convert. Null, surrounding spaces
        // such as " true ", and any other text leave the result null.
        if ("true".equalsIgnoreCase(value))
        {
            result = Boolean.TRUE;
        }
        // At most one of the two checks can match a given string, so this branch never overrides a
        // value set by the one above.
        if ("false".equalsIgnoreCase(value))
        {
            result = Boolean.FALSE;
        }

        return result;
    }
}
