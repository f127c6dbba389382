/*
 * Thin wrappers over Android Log; String.valueOf turns a null exception message into the text
 * "null".
 */
package io.flutter.plugin.xy;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String where, Throwable ex) {
        Log.e(where, String.valueOf(ex.getMessage()), ex);
    }
}
