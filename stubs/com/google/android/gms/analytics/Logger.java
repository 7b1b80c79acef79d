/*
 * Stand-in for Google Play services' analytics Logger, written for this project because no
 * registry serves the library: it holds the log level that GoogleAnalytics reports at.
 */
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    private int mLogLevel = 2;

    Logger() {
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
