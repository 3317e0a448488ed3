package com.garlavo.engine.application.configuration;

import android.app.Application;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The date manager, manages all date settings.
 * <h2>Overview</h2>
 * <p/>
 * You can obtain overall configured locale and timezone from this manager.<br/>
 * Normally, use {@link Locale#US} as default locale for date formatting in
 * {@link SimpleDateFormat}, and user-specified or application-specified timezone for date
 * processing. So, two kinds of timezone will be provided:
 * <ul>
 * <li>{@link #getTimeZone()}: general timezone, for date time comparing and further processing.</li>
 * <li>{@link #getFormatTimeZone()}: timezone that used for data formatting.</li>
 * </ul>
 * As {@link Locale}, the {@link #getLocale()} returns the user-specified, usable locale; while the
 * {@link #getDefaultLocale()} will return application specific locale, which usually be used for
 * date formatting.
 */
public class DateManager extends ApplicationManager {

    /**
     * formatDate compares against this instance by reference, so only this object, not every Date
     * at time zero, formats to null.
     */
    public static final Date EPOCH = new Date(0l);

    public static DateManager getInstance() {
        return (DateManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.date");
    }

    /**
     * Volatile so any thread sees the latest value without locking.
     */
    private volatile Locale locale = Locale.US;
    private volatile Locale defaultLocale = Locale.US;

    /**
     * This holds the device zone only until onPostCreate applies the configuration, which sets
     * US/Eastern when no "timezone" key is present.
     */
    private volatile TimeZone timeZone = TimeZone.getDefault();

    private volatile TimeZone formatTimeZone = TimeZone.getDefault();

    private Set<DateChangeListener> listeners;

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
        final ConfigurationManager manager = ConfigurationManager.getInstance();
        // Applied once now, then again on every dynamic configuration change.
        applyConfiguration(manager);
        //noinspection Convert2Lambda
        ConfigurationManager.getInstance().addDynamicListener(
            new ConfigurationManager.DynamicConfigurationListener() {
                @Override
                public void onDynamicConfigurationChanged(ConfigurationManager manager,
                                                          ConfigTree configuration,
                                                          boolean first) {
                    // Uses the manager passed to the callback, which shadows the outer local.
                    applyConfiguration(manager);
                }
            });

    }

    protected void applyConfiguration(final ConfigurationManager manager) {
        final String timeZoneName = manager.resolveKey("timezone");
        final String formatTimeZoneName = manager.resolveKey("timezone_format");
        // TimeZone.getTimeZone returns GMT for an unknown ID, so a misspelled name yields GMT and
        // no error.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName == null ? "US/Eastern"
                : timeZoneName);
        // "USE_LOCAL" or "default", in any case, selects the device zone, replacing the GMT result
        // that the lookup above gives for these names.
        if ("USE_LOCAL".equalsIgnoreCase(timeZoneName)
                || "default".equalsIgnoreCase(timeZoneName)) {
            timeZone = TimeZone.getDefault();
        }

        // The format zone follows the general zone unless "timezone_format" is set. Example:
        // timezone=US/Pacific with no format key makes both zones US/Pacific.
        TimeZone formatTimeZone = timeZone;
        if (formatTimeZoneName != null) {
            if ("USE_LOCAL".equalsIgnoreCase(formatTimeZoneName)
                    || "default".equalsIgnoreCase(formatTimeZoneName)) {
                formatTimeZone = TimeZone.getDefault();
            } else {
                formatTimeZone = TimeZone.getTimeZone(formatTimeZoneName);
            }
        }
        // The old values are read before overwriting so that change detection compares against the
        // prior state. The two volatile writes are separate, so a reader may briefly see the new
        // general zone with the old format zone.
        final TimeZone oldTimeZone = this.timeZone;
        final TimeZone oldFormatTimeZone = this.formatTimeZone;
        this.timeZone = timeZone;
        this.formatTimeZone = formatTimeZone;
        notifyTimeZoneChanged(oldTimeZone, timeZone, oldFormatTimeZone, formatTimeZone);
    }

    /**
     * Specify default locale to be used.
     *
     * @param locale the locale. If not any specified, it will use current locale of operating
     *               system.
     */
    public void setDefaultLocale(final Locale locale) {
        // A null argument falls back to the device locale at call time, not to Locale.US.
        this.defaultLocale = locale != null ? locale : Locale.getDefault();
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The default locale.
     * <p/>
     * This locale will be applied to the operation like date formatting. If it was not specify by
     * using {@link #setDefaultLocale(Locale)} method, {@link Locale#US} will be returned.
     *
     * @return the default locale.
     */
    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public TimeZone getFormatTimeZone() {
        return formatTimeZone;
    }

    public final Date parseDate(
            final String dataText,
            final String pattern,
            final TimeZone timezone,
            final Locale locale)
            throws IllegalArgumentException {
        // Null or empty text returns null without building a formatter.
        if (dataText == null || dataText.length() == 0) {
            return null;
        }
        // Returns null for a null or empty pattern, so that case also ends in null. An invalid
        // pattern still throws IllegalArgumentException.
        final DateFormat dateFormat = getDateFormat(pattern, timezone, locale);
        if (dateFormat != null) {
            try {
                // A ParseException is swallowed, so callers cannot tell unparsable text from empty
                // text.
                return dateFormat.parse(dataText);
            } catch (ParseException e) {
                // ignored.
            }
        }
        return null;
    }

    public final String formatDate(final Date date,
                                   final String pattern,
                                   final TimeZone timeZone,
                                   final Locale locale,
                                   final DateCaseMode caseMode) {
        // EPOCH is compared by reference.
        if (date == null || date == EPOCH || pattern == null || pattern.length() == 0) {
            return null;
        }
        final DateCaseMode caseModeApplied = caseMode == null ? DateCaseMode.NORMAL : caseMode;
        // The same locale drives both the formatting and the case conversion.
        final Locale localeApplied = locale == null ? getDefaultLocale() : locale;
        // A null zone becomes getFormatTimeZone() inside getFormatDateFormat.
        return caseModeApplied.applyCase(
                getFormatDateFormat(pattern, timeZone, localeApplied).format(date),
                localeApplied);
    }

    /**
     * Create a date format instance.
     * <p/>
     * If any argument is <tt>null</tt>, corresponding default value will be used.
     *
     * @param pattern  the pattern of the create date format. It should conform to the standard
     *                 usage described in {@link SimpleDateFormat}.
     * @param timezone the timezone to create date format, a <tt>null</tt> timezone will be treated
     *                 as {@link #getTimeZone()} automatically.
     * @param locale   the locale to create date format when formatting and paring, a
     *                 <tt>null</tt> locale will be treated as {@link #getLocale()} automatically.
     * @return the date format instance.
     * @throws IllegalArgumentException if pattern is invalid.
     */
    public final DateFormat getDateFormat(final String pattern,
                                          final TimeZone timezone,
                                          final Locale locale)
            throws IllegalArgumentException {
        // The returned instance is cached for the current thread and shared with later callers on
        // it. Changing its settings changes the cached entry. Do not hand it to another thread.
        return pattern == null || pattern.length() == 0
                ? null
                : DateFormatCache.getFormat(pattern,
                timezone == null ? getTimeZone() : timezone,
                locale == null ? getLocale() : locale);
    }

    /**
     * Create a date format instance specially for {@link #formatDate(Date, String, TimeZone,
     * Locale, DateCaseMode)}.
     * <p/>
     * If any argument is <tt>null</tt>, corresponding default value will be used. The {@link
     * #getFormatDateFormat(String, TimeZone, Locale)}, differs with {@link #getDateFormat(String,
     * TimeZone, Locale)}, will use {@link #getDefaultLocale() default locale} set by {@link
     * #setDefaultLocale(Locale)} instead of current application or user locale.
     *
     * @param pattern  the pattern of the create date format. It should conform to the standard
     *                 usage described in {@link SimpleDateFormat}.
     * @param timezone the timezone to create date format, a <tt>null</tt> timezone will be treated
     *                 as {@link #getFormatTimeZone()} automatically.
     * @param locale   the locale to create date format when formatting and paring, a
     *                 <tt>null</tt> locale will be treated as {@link #getDefaultLocale()}
     *                 automatically.
     * @return the date format instance.
     * @throws IllegalArgumentException if pattern is invalid.
     */
    public final DateFormat getFormatDateFormat(final String pattern,
                                                final TimeZone timezone,
                                                final Locale locale)
            throws IllegalArgumentException {
        return pattern == null || pattern.length() == 0
                ? null
                : DateFormatCache.getFormat(pattern,
                timezone == null ? getFormatTimeZone() : timezone,
                locale == null ? getDefaultLocale() : locale);
    }

    private void notifyTimeZoneChanged(final TimeZone oldTimeZone,
                                       final TimeZone newTimeZone,
                                       final TimeZone oldFormatTimeZone,
                                       final TimeZone newFormatTimeZone) {
        // Nothing is sent when neither zone changed.
        if (sameTimeZone(oldTimeZone, newTimeZone)
                && sameTimeZone(oldFormatTimeZone, newFormatTimeZone)) {
            return;
        }
        final Object[] contents;
        // Copied under the monitor; the callbacks then run without holding it.
        synchronized (this) {
            contents = listeners == null || listeners.size() <= 0 ? null : listeners.toArray();
        }

        if (contents != null) {
            for (final Object content : contents) {
                ((DateChangeListener) content)
                        .onTimeZoneChanged(this, newTimeZone, newFormatTimeZone);
            }
        }
    }

    private boolean sameTimeZone(final TimeZone timeZone1, final TimeZone timeZone2) {
        // Null-tolerant: two nulls count as the same zone, while null against a zone does not.
        return timeZone1 == timeZone2 || timeZone1 != null && timeZone1.equals(timeZone2);
    }

    public interface DateChangeListener {

        /**
         * Notifies that the time-zones used by the application have changed.
         *
         * @param manager           the manager which send this notification.
         * @param timeZone          the general time-zone which the application is using.
         * @param dateFormatTimeZon the time-zone which the application is using for date format.
         */
        void onTimeZoneChanged(DateManager manager,
                               TimeZone timeZone,
                               TimeZone dateFormatTimeZon);

    }

    /**
     * Static shortcuts to the registered DateManager. Null arguments fall back to the manager's
     * defaults.
     */
    public static final class DateUtils {

        public static final Date EPOCH = DateManager.EPOCH;

        public static Date parse(final String text, final String pattern)
                throws IllegalArgumentException {
            // A null zone and locale become getTimeZone() and getLocale().
            return parse(text, pattern, null, null);
        }

        public static Date parse(final String text,
                                 final String pattern,
                                 final TimeZone timeZoneName)
                throws IllegalArgumentException {
            return parse(text, pattern, timeZoneName, null);
        }

        public static Date parse(final String text,
                                 final String pattern,
                                 final TimeZone timeZone,
                                 final Locale locale)
                throws IllegalArgumentException {
            return getInstance().parseDate(text, pattern, timeZone, locale);
        }

        public static String format(final Date date, final String pattern) {
            // A null zone and locale become getFormatTimeZone() and getDefaultLocale(), with the
            // NORMAL case mode.
            return format(date, pattern, null, null, null);
        }

        public static String format(final Date date, final String pattern, final Locale locale) {
            return format(date, pattern, null, locale, null);
        }

        public static String format(final Date date,
                                    final String pattern,
                                    final TimeZone timeZone,
                                    final Locale locale) {
            return format(date, pattern, timeZone, locale, null);
        }

        public static String format(final Date date,
                                    final String pattern,
                                    final TimeZone timeZone,
                                    final Locale locale,
                                    final DateCaseMode caseMode) {
            return getInstance().formatDate(date, pattern, timeZone, locale, caseMode);
        }

    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own map. The SoftReference
     * lets the GC drop the whole map under memory pressure, after which it is rebuilt empty.
     */
    static final class DateFormatCache {

        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatCache
                = new ThreadLocal<>();

        static SimpleDateFormat getFormat(final String pattern,
                                          final TimeZone timezone,
                                          final Locale locale) {
            Map<String, SimpleDateFormat> cheat;
            SoftReference<Map<String, SimpleDateFormat>> cacheRef;
            // Rebuilds the map when this thread has none yet or it was collected.
            if ((cacheRef = formatCache.get()) == null
                    || (cheat = cacheRef.get()) == null) {
                cheat = new HashMap<>();
                formatCache.set(new SoftReference<>(cheat));
            }
            // The key includes the zone ID and locale, e.g. "yyyy-MM-dd|US/Eastern|en_US" for
            // Locale.US, so one pattern gets a separate instance per zone and locale.
            final String key = pattern + "|" + timezone.getID() + "|" + locale;
            SimpleDateFormat format = cheat.get(key);
            if (format == null) {
                // The constructor throws IllegalArgumentException for an invalid pattern before
                // anything is cached.
                format = new SimpleDateFormat(pattern, locale);
                format.setTimeZone(timezone);
                cheat.put(key, format);
            }
            return format;
        }

    }

    /**
     * The case is applied after formatting, using the formatting locale, so locale-specific case
     * rules hold.
     */
    public enum DateCaseMode {

        NORMAL {
            @Override
            public String applyCase(final String string, final Locale locale) {
                return string;
            }
        },

        UPPER_CASE {
            @Override
            public String applyCase(final String string, final Locale locale) {
                return string == null ? null : string.toUpperCase(locale);
            }
        },

        LOWER_CASE {
            @Override
            public String applyCase(final String string, final Locale locale) {
                return string == null ? null : string.toLowerCase(locale);
            }
        };

        public abstract String applyCase(String string, Locale locale);

    }

}
