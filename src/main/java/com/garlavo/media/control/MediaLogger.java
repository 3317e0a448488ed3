/*
 * Static logging facade that routes info, debug and error messages to one pluggable LogSink.
 * Messages are dropped while no sink is set or the sink reports itself disabled. It also holds a
 * debugging flag that is pushed on to MediaPlayerManager, and a separate enabled flag that is read
 * through isEnabled2.
 */
package com.garlavo.media.control;

public class MediaLogger
{
    public static interface LogSink
    {
        public boolean isEnabled();

        public void debug(String tag, CharSequence message);

        public void error(String tag, CharSequence message);

        public void info(String tag, CharSequence message);
    }

    private static LogSink logger;
    private static boolean debugging;
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled)
    {
        MediaLogger.enabled = enabled;
    }

    public static boolean isEnabled2()
    {
        return enabled;
    }

    public synchronized static void setLogger(LogSink logger)
    {
        MediaLogger.logger = logger;
    }

    public synchronized static void setDebugging(boolean logging)
    {
        debugging = logging;
        // The new value is forwarded to MediaPlayerManager while the MediaLogger class lock is
        // still held.
        MediaPlayerManager.setDebugLogging(debugging);
    }

    public synchronized static boolean isDebugging()
    {
        return debugging;
    }

    public synchronized static boolean isLoggingEnabled()
    {
        return logger != null && logger.isEnabled();
    }

    public synchronized static void info(String tag, CharSequence message)
    {
        if (isLoggingEnabled())
        {
            // The message is converted with toString before it reaches the sink, so a null message
            // throws NullPointerException here once logging is enabled.
            logger.info(tag, message.toString());
        }
    }

    public synchronized static void debug(String tag, CharSequence message)
    {
        if (isLoggingEnabled())
        {
            logger.debug(tag, message.toString());
        }
    }

    public synchronized static void error(String tag, CharSequence message)
    {
        if (isLoggingEnabled())
        {
            logger.error(tag, message.toString());
        }
    }

}
