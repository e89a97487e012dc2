/*
 * Writes all of the app's debug and error lines to logcat under the one tag AdLogger, which tests
 * can read back by that tag.
 */
package com.logging.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's one logging helper over android.util.Log.
 */
public class AdLogger {
    private static final String TAG = "AdLogger";

    /**
     * Logs a message followed by its values, e.g. log("count = ", 3) writes "count = [3]".
     */
    public static void log(String message, Object... values) {
        Log.d(TAG, values.length == 0 ? message : message + Arrays.toString(values));
    }

    public static void log(Throwable e) {
        // String.valueOf turns a null message into "null", so a throwable without a message is
        // still logged with its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
