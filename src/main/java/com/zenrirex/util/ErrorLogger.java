package com.zenrirex.util;

import android.content.Context;
import android.util.Log;

/**
 * Static logging front: messages go to the Android log; reported failures also go to Crashlytics
 * once init has run.
 */
public class ErrorLogger {
    private static String appName = "App";

    /** A marker Throwable for logging a place in the code rather than a failure. */
    public static class ErrorInfo extends Exception {
    }

    /**
     * Sets the tag used where the caller gives none and, with crashReporting, starts
     * CrashlyticsHelper. logLevel is accepted for the callers and not used by this Log-based logger.
     */
    public static void init(Context context, String appName, int logLevel, boolean crashReporting) {
        ErrorLogger.appName = appName;
        if (crashReporting)
            CrashlyticsHelper.init(context);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void exception(String tag, Throwable t, boolean report) {
        logDetailed(tag, String.valueOf(t.getMessage()), t, report);
    }

    public static void i(Throwable t) {
        Log.i(appName, String.valueOf(t.getMessage()), t);
    }

    public static void log(Throwable t) {
        Log.w(appName, t);
    }

    public static void log(Throwable t, boolean report) {
        logDetailed(appName, String.valueOf(t.getMessage()), t, report);
    }

    public static void log(String msg) {
        Log.i(appName, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void logDetailed(String tag, String msg, Throwable t, boolean report) {
        Log.e(tag, msg, t);
        if (report)
            CrashlyticsHelper.reportCrash(null, t);
    }

    public static void logError(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void logException(Throwable t) {
        Log.e(appName, String.valueOf(t.getMessage()), t);
    }

    public static void logWarning(String msg) {
        Log.w(appName, msg);
    }

    public static void report(Throwable t) {
        logDetailed(appName, String.valueOf(t.getMessage()), t, true);
    }

    public static void warn(String msg) {
        Log.w(appName, msg);
    }
}
