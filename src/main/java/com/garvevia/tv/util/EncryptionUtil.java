/*
 * Asks the Dart side, over the Flutter method channel, to sign a text with a timestamp. The
 * signature comes back later through the supplied MethodChannel.Result, not as a return value.
 */
package com.garvevia.tv.util;

import android.app.Activity;

import com.garvevia.tv.App;
import com.garvevia.tv.event.MethodChannelPlugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * 接口签名：由 Dart 端对 text 和时间戳（秒）计算，结果在 cb.success(String) 中返回
 */
public class EncryptionUtil {

    /** Dart 端的签名方法 */
    public static final String METHOD_TASK_SIGN = "taskSign";

    private static EncryptionUtil instance;

    private EncryptionUtil() {
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls share
     * one object.
     */
    public static synchronized EncryptionUtil getInstance() {
        if (instance == null) {
            instance = new EncryptionUtil();
        }
        return instance;
    }

    public void getTaskEncryption(String text, long seconds, Activity host, MethodChannel.Result cb) {
        Map<String, Object> args = new HashMap<>();
        args.put("text", text);
        args.put("timestamp", seconds);
        // Registers the plugin on the app-wide Flutter engine's messenger on every call, then
        // invokes taskSign. cb then receives success, error or notImplemented.
        MethodChannelPlugin.registerWith(host, App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger())
                .invokeMethod(METHOD_TASK_SIGN, args, cb);
    }
}
