/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package com.garvevia.tv.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garvevia.tv.App;

/**
 * 全局提示，任意线程可调用
 */
public class ToastManager {
    public static void showToast(final String msg) {
        // Posting to the main Handler means the caller never blocks, and the toast appears after
        // the current main-thread work. The application context lets the toast outlive any single
        // Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
