package com.garlavo.common.parser.factory;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The provider to get a certain instance of {@link DateFormat}.
 */
public interface DateFormatProvider
{
    /**
     * Get the {@link DateFormat} instance with some certain parameters.
     *
     * @param pattern The pattern of the date.
     * @param timeZone The {@link TimeZone} of the date.
     * @param locale The {@link Locale} of the date.
     *
     * @return The instance of {@link DateFormat}.
     */
    DateFormat getDateFormat(String pattern, TimeZone timeZone, Locale locale);
}
