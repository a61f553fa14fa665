/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.garvevia.tv.util;

import android.util.Log;

/**
 * 调试日志
 */
public class MyLog {
    private static final String TAG = "garvevia";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", so logging a null message does not
        // fail.
        Log.d(TAG, String.valueOf(msg));
    }
}
