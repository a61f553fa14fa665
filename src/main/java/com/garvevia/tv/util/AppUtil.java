/*
 * Stores the signed-in user's profile in AppInfoSPManager and reads device and network facts.
 * saveUserInfo writes each profile field and then asks MovieService to update its movies, and
 * logoutClear wipes the stored user. The other static methods read the Android ID, check
 * connectivity, and build the base address for local playback URLs from the Wi-Fi address.
 */
package com.garvevia.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.garvevia.tv.App;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.model.MovieService;

/**
 * 用户信息、设备标识与网络状态
 */
public class AppUtil {

    /** 把接口返回的用户存进 AppInfoSPManager（token 为 null 时保留已存的 token），未登录时的观看历史记到该用户名下 */
    public static void saveUserInfo(User user) {
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        sp.setUserId(String.valueOf(user.getId()));
        // Only the token is guarded, so a response without a token keeps the session token already
        // stored. The other fields are passed through as they are.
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
        // Runs only after the fields above are saved, so the update works against the new user.
        MovieService.getInstance().updateMovies();
    }

    /** 退出登录：清除本地用户 */
    public static void logoutClear() {
        AppInfoSPManager.getInstance().clearUser();
    }

    /** ANDROID_ID */
    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that case counts as offline instead of throwing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which also gives false.
        return info != null && info.isConnected();
    }

    /** 本地播放服务（M3U8HttpServer，监听所有网卡）的 scheme+地址，后面接 ":8898/..."：本机 Wi-Fi 的 IPv4 地址（投屏时电视由它取片），没有时为 127.0.0.1 */
    public static String getLocalIpStr(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress gives 0 when Wi-Fi has no address. A missing WifiManager is mapped to 0 as
        // well, so both cases fall back to loopback.
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        // formatIpAddress reads the int as little-endian bytes, so 0x0101A8C0 becomes 192.168.1.1.
        return "http://" + (ip == 0 ? "127.0.0.1" : Formatter.formatIpAddress(ip));
    }
}
