/*
 * Sends messages to Android's debug log, but only while DtCloudManager.isDebug() is true; log just
 * forwards to debug.
 */
package com.bradavan.dtcloud.util;

import android.util.Log;

import com.bradavan.dtcloud.DtCloudManager;

public class Logger {

    private static boolean enabled = false;
    private static int logLevel = Log.VERBOSE;

    public static void debug(String tag, String msg) {
        if (DtCloudManager.isDebug()) {
            Log.d(tag, msg);
        }

    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
