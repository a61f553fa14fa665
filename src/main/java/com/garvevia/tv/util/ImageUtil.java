/*
 * Only logs the page type through MyLog; nothing else is recorded.
 */
package com.garvevia.tv.util;

/**
 * 分享统计（埋点）：type 为分享发生的页面，4 = 影片详情
 */
public class ImageUtil {
    public static void shareCallback(int type) {
        MyLog.d("TEST----share callback type:" + type);
    }
}
