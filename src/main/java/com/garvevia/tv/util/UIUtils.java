/*
 * Reads the screen width in dp and the screen height in pixels from the display metrics.
 */
package com.garvevia.tv.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class UIUtils {
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Divides pixels by density, so 1920 px at density 2.0 gives 960 dp; the float keeps any
        // fraction.
        return dm.widthPixels / dm.density;
    }

    public static float getHeight(Context context) {
        // Unlike the width, this value stays in pixels, though it is returned as a float.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
