package com.garlavo.common.parser.factory;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The provider to get a certain instance of {@link DateFormat}. The provider will take cache.
 */
public class CachedDateFormatProvider implements DateFormatProvider
{
    /**
     * The thread local cache.
     */
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

    /**
     * {@inheritDoc}
     * Get a certain {@link DateFormat} with a given pattern, {@link TimeZone}, and {@link Locale}.
     * It'll get the instance of {@link SimpleDateFormat} as the {@link DateFormat} instance.
     * This method will take the format instance as a cache and reuse the instance in next time.
     */
    @Override
    public DateFormat getDateFormat(String pattern, TimeZone timezone, Locale locale)
    {
        // Each thread has its own map because SimpleDateFormat holds mutable state. A returned
        // instance should stay on the calling thread.
        SoftReference<Map<String, SimpleDateFormat>> reference = cache.get();
        Map<String, SimpleDateFormat> map = reference != null ? reference.get() : null;
        // The collector may clear the SoftReference under memory pressure. A fresh empty map then
        // replaces it, and formats are rebuilt on demand.
        if (map == null)
        {
            map = new HashMap<String, SimpleDateFormat>();
            cache.set(new SoftReference<Map<String, SimpleDateFormat>>(map));
        }

        // An example key is "yyyy-MM-dd|UTC|en_US". A null time zone throws NullPointerException
        // here.
        String key = pattern + "|" + timezone.getID() + "|" + locale;
        SimpleDateFormat format = map.get(key);
        if (format == null)
        {
            format = new SimpleDateFormat(pattern, locale);
            // The zone is set once, at creation. Changing it on the returned instance would affect
            // later calls with the same key on this thread.
            format.setTimeZone(timezone);
            map.put(key, format);
        }

        return format;
    }
}
