/*
 * Parses date text into a Date, or a subtype built by the instance creators. The pattern and time
 * zone default to the constructor values, and a ParsedElement annotation on the node can override
 * them: its name supplies the pattern and its defaultValue the time zone. The pattern SSS skips
 * formatting and reads the text as milliseconds. Formats come from getFormatterFactory, which
 * subclasses may override.
 */
package com.garlavo.common.parser.adapter.builtin;

import android.text.TextUtils;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ScalarTypeAdapter;
import com.garlavo.common.parser.annotation.ParsedElement;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.CachedDateFormatProvider;
import com.garlavo.common.parser.factory.DateFormatProvider;
import com.garlavo.common.parser.factory.TypeAdapterFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter extends ScalarTypeAdapter<Object> {
    /**
     * Static, so every instance that does not override getFormatterFactory shares this one
     * provider.
     */
    private final static DateFormatProvider DEFAULT_FORMATTER_FACTORY = new CachedDateFormatProvider();

    private final String defaultPattern;
    private final String defaultTimeZone;

    public DateTypeAdapter(List<InstanceCreator> instanceCreators,
            List<TypeAdapterFactory> typeAdapterFactories, String defaultPattern, String defaultTimeZone) {
        super(instanceCreators, typeAdapterFactories);

        this.defaultPattern = defaultPattern;
        this.defaultTimeZone = defaultTimeZone;
    }

    @Override
    protected Object parseValue(String value, ParserNode node) throws ParseException2 {
        return parseDate(value, node);
    }

    protected DateFormatProvider getFormatterFactory(){
        return DEFAULT_FORMATTER_FACTORY;
    }

    protected Date parseDate(String value, ParserNode node)
            throws ParseException2 {
        ParsedElement format = node.getAnnotation2(ParsedElement.class);
        String pattern = defaultPattern;
        String timeZone = defaultTimeZone;
        if (format != null) {
            String p = format.name();
            if (!TextUtils.isEmpty(p)) {
                pattern = p;
            }

            // the pattern "SSS" reads the value as milliseconds since the epoch
            if ("SSS".equals(pattern)) {
                // The SSS shortcut is checked only inside the annotation branch; a constructor
                // default of SSS with no annotation goes through DateFormat instead.
                try {
                    // An instance for the node's type is created and its time overwritten; e.g.
                    // the text "1000" gives one second after the epoch, and non-numeric text
                    // raises ParseException2.
                    final Date date = (Date) createInstance(node.getType(), value);
                    date.setTime(Long.parseLong(value));
                    return date;
                } catch (NumberFormatException e) {
                    throw new ParseException2("An error occurs during parsing the node \"" + node
                            + "\" with the value \"" + value
                            + "\" as long time. please check the method \"longTime()\" of the annotation \"@Format\"");
                }
            }

            String tz = format.defaultValue();
            if (!TextUtils.isEmpty(tz)) {
                timeZone = tz;
            }
        }

        // TimeZone.getTimeZone returns GMT for IDs it does not recognise, so a GMT result for any
        // name other than "GMT" is rejected; e.g. a misspelt "Europe/Pariss" fails here.
        final TimeZone tz = TimeZone.getTimeZone(timeZone);
        if (!timeZone.equals("GMT") && tz.getID().equals("GMT")) {
            throw new ParseException2("An error occurs during parsing the node \"" + node
                    + "\", The timeZone\"" + timeZone + "\" is NOT valid.");
        }

        // A fixed US locale makes month and day names in the pattern independent of the device
        // locale.
        final Locale locale = Locale.US;

        // Checked after the time zone, so an invalid zone is reported before an empty pattern.
        if (TextUtils.isEmpty(pattern)) {
            throw new ParseException2("An error occurs during parsing the node \"" + node
                    + "\", The format pattern is empty.");
        }

        final DateFormat dateFormat = getFormatterFactory().getDateFormat(pattern, tz, locale);

        try {
            final Date temp = dateFormat.parse(value);
            // A null parse result gives null instead of an exception.
            if (temp == null) {
                return null;
            }
            // As in the SSS path, the parsed time is copied into an instance created for the
            // node's type, which lets Date subtypes be produced.
            final Date date = (Date) createInstance(node.getType(), value);
            date.setTime(temp.getTime());
            return date;
        } catch (ParseException e) {
            throw new ParseException2("An error occurs during parsing the node \"" + node
                    + "\", can not parse the date \"" + value + "\" with the pattern \"" + pattern + "\"", e);
        }
    }
}
