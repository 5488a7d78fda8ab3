package app.common.util.log;

import android.util.Log;

/**
 * Writes the library's messages to android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "zbkc";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
