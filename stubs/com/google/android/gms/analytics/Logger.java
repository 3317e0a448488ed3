// Stand-in for Google Play services Analytics (Logger): holds the log level it is given.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel = LogLevel.ERROR;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int ERROR = 3;
    }
}
