/*
 * Wraps android Log.i under one fixed tag. The flag is static and process-wide, starts false, and
 * is set by init.
 */
package com.nortalio.sdk.log;

import android.util.Log;

/**
 * The SDK's log, written only in debug mode (GBSdkAPI.init's isDebug).
 */
public class GBLog {
    private static final String TAG = "GBLog";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }
}
