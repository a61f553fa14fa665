package com.garvevia.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.garvevia.tv.App;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.manager.AppInfoSPManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 用户信息、设备标识与网络状态
 */
public class AppUtil {

    /** 把接口返回的用户存进 AppInfoSPManager；token 为 null 时保留已存的 token */
    public static void saveUserInfo(User user) {
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        sp.setUserId(String.valueOf(user.getId()));
        if (user.getToken() != null) {
            sp.setUsertoken(user.getToken());
        }
        sp.setUserPhone(user.getPhone());
        sp.setUserNickname(user.getNickname());
        sp.setUserAvator(user.getAvatar());
        sp.setUserIntroduction(user.getIntroduction());
        sp.setUserVip(user.getVip());
        sp.setCoin(user.getCoin());
        sp.setIsSignIn(user.getSignIn());
    }

    /** 退出登录：清除本地用户 */
    public static void logoutClear() {
        AppInfoSPManager.getInstance().clearUser();
    }

    /** ANDROID_ID；取不到时用一个随机 UUID，首次生成后保存，之后不变 */
    public static String getDeviceId() {
        Context context = App.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 本机 IPv4：先看 Wi-Fi，再看网卡，都没有时为 "127.0.0.1" */
    public static String getLocalIpStr(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                // getIpAddress is little-endian: the lowest byte is the first number.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        } catch (Exception e) {
            // no Wi-Fi permission or service; try the interfaces
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return "127.0.0.1";
    }
}
