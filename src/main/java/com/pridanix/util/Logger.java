/*
 * Thin static wrapper over android.util.Log: each method forwards its tag, message and throwable
 * to the Log call of the matching level.
 */
package com.pridanix.util;

import android.util.Log;

public final class Logger {
    public static void d(String tag, String content) {
        Log.d(tag, content);
    }

    public static void d(String tag, String content, Throwable throwable) {
        Log.d(tag, content, throwable);
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
    }

    public static void e(String tag, String content, Throwable throwable) {
        Log.e(tag, content, throwable);
    }

    /**
     * The throwable's message becomes the log text, and a throwable with no message passes null as
     * that text.
     */
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, throwable.getMessage(), throwable);
    }

    /**
     * Info-level calls are written at debug priority, so a filter set to INFO or higher does not
     * show them.
     */
    public static void i(String tag, String content) {
        d(tag, content);
    }

    public static void i(String tag, String content, Throwable throwable) {
        d(tag, content, throwable);
    }

    public static void v(String tag, String content) {
        Log.v(tag, content);
    }

    public static void v(String tag, String content, Throwable throwable) {
        Log.v(tag, content, throwable);
    }

    public static void w(String tag, String content) {
        Log.w(tag, content);
    }

    public static void w(String tag, String content, Throwable throwable) {
        Log.w(tag, content, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable.getMessage(), throwable);
    }
}
