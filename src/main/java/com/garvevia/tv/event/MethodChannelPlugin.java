/*
 * Binds a MethodChannel named CHANNEL to the given messenger. The constructor is private, so
 * registerWith is the only way to create one, and its activity argument is not used.
 */
package com.garvevia.tv.event;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * 与 Flutter（Dart）端通信的通道
 */
public class MethodChannelPlugin extends MethodChannel {

    /** 通道名，Dart 端在同名通道上注册处理 */
    public static final String CHANNEL = "com.garvevia.tv/native";

    private MethodChannelPlugin(BinaryMessenger messenger) {
        super(messenger, CHANNEL);
    }

    public static MethodChannelPlugin registerWith(Activity activity, BinaryMessenger messenger) {
        return new MethodChannelPlugin(messenger);
    }
}
