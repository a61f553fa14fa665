/*
 * Produces random digit strings from one shared SecureRandom.
 */
package com.garvevia.tv.util;

import java.security.SecureRandom;

/**
 * 随机数
 */
public class NumberUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 长度为 length 的随机数字串
     */
    public static String genRandomNum(int length) {
        // Each position is an independent digit 0–9, so leading zeros are possible; length 3 can
        // give "007". A length of 0 returns "", and a negative length makes this constructor
        // throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
