/*
 * Reads the mobile-data playback setting from the private "cookie" preferences file.
 */
package com.garvevia.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放设置
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
    }

    /** 是否允许使用移动网络播放 */
    public boolean getInternetPlay() {
        // Defaults to false, so playback on mobile data stays off until true is stored under
        // internetPlay.
        return sp.getBoolean("internetPlay", false);
    }
}
