/*
 * Timer options that reuse the plain option row unchanged.
 */
package com.garvevia.tv.adapter;

import java.util.ArrayList;

/**
 * 定时关闭的选项；倒计时时调用方改写列表里的文字。
 */
public class VideoSleepFunctionAdapter extends VideoPlayCrossFunctionAdapter {

    public VideoSleepFunctionAdapter(ArrayList<String> items) {
        super(items);
    }
}
