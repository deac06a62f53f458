/*
 * Each method writes to android.util.Log at its own level, then passes the tag and message to
 * LanrirelTests.log, which receives no level. e appends a newline and the throwable's stack trace
 * to the forwarded message.
 */
package com.lanrirel.tests.util;

import com.lanrirel.tests.LanrirelTests;

/**
 * Writes to android.util.Log and hands each line to the SDK's remote log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
        LanrirelTests.log(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
        LanrirelTests.log(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
        LanrirelTests.log(tag, message + "\n" + android.util.Log.getStackTraceString(throwable));
    }
}
