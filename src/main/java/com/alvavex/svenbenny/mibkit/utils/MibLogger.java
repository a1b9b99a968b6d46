/*
 * Thin wrappers over android.util.Log at debug and error level.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

public final class MibLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
