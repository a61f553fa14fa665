package com.garvevia.tv.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone, always with ASCII digits: the history
     * queries compare and sort this text, so it must order like the time it stands for.
     */
    public static String getFormatTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
