package com.garlavo.common.parser.adapter.value;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.error.ParseException2;
import java.util.List;

/**
 * The class is a implementation of {@link TypeAdapter} for the Character type.
 * <p>
 * If the received string has a length of the number of 1, it equals to a {@link Character}.
 * Otherwise, it means the input is invalid for a {@link Character}, so the result is null.
 * </p>
 */
public class CharacterTypeAdapter extends ScalarTypeAdapter
{
    /**
     * Constructor.
     *
     * @param instanceCreators   The {@link List} of {@link InstanceCreator} to initialize the parent instance.
     * @param typeAdapterFactories The {@link List} of {@link TypeAdapterFactory} to initialize the parent instance.
     */
    public CharacterTypeAdapter(List instanceCreators, List typeAdapterFactories)
    {
        super(instanceCreators, typeAdapterFactories);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2
    {
        return parseCharacter(value, node);
    }

    /**
     * Parse the input string to a Character instance.
     *
     * @param value The input string needs to be parsed.
     * @param node  The node to be parsed.
     * @return The parsed result, or null if the input is not a single character.
     * @throws ParseException2 Any internal errors.
     */
    protected Character parseCharacter(String value, ParserNode node) throws ParseException2
    {
        return toCharacter(value);
    }

    /**
     * Parse the input string to a Character instance.
     *
     * @param value The input string needs to be parsed.
     * @return The parsed result, or null if the input is not a single character.
     */
    protected Character toCharacter(String value)
    {
        // Length counts UTF-16 units. "a" gives 'a', while "", "ab" and a single emoji stored as a
        // surrogate pair (length 2) all give null. A null input also gives null without throwing.
        return value != null && value.length() == 1 ? value.toCharArray()[0] : null;
    }
}
