/*
 * Holds a single static helper that tests a string for blankness.
 */
package com.garvevia.tv.push;

/**
 * 推送消息用的小工具
 */
public class ExampleUtil {

    /** null、空串或只有空白都算空 */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
