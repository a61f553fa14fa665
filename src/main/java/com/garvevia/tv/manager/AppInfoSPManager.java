/*
 * Singleton front for one private SharedPreferences file, app_info, that holds server domains, a
 * config string, ad timing, tokens and the signed-in user's profile. Each accessor goes through
 * sp(), and every setter writes with apply(). String getters return null for a key never set,
 * numeric ones 0 and boolean ones false. Login state rests only on the stored user token, and
 * clearUser removes the user keys while leaving every other key in place.
 */
package com.garvevia.tv.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvevia.tv.App;

/**
 * 应用信息存储：域名、配置、广告、登录用户
 */
public class AppInfoSPManager {
    private static final String NAME = "app_info";
    private static AppInfoSPManager instance;

    private AppInfoSPManager() {
    }

    /**
     * Lazy creation under the class lock; the instance holds no state of its own, everything lives
     * in the preferences file.
     */
    public static synchronized AppInfoSPManager getInstance() {
        if (instance == null) {
            instance = new AppInfoSPManager();
        }
        return instance;
    }

    private SharedPreferences sp() {
        // Needs App.getContext() to be ready. Android returns the same cached SharedPreferences
        // for a given name, so calling this on every access does not reload the file.
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // The null default lets Config tell an unset domain from a stored one.
        return sp().getString(key, null);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory values at once, so the next read sees them, and writes to
        // disk in the background without reporting success or failure.
        sp().edit().putString(key, value).apply();
    }

    public String getAdUrl() { return getString("adUrl"); }
    public void setAdUrl(String adUrl) { putString("adUrl", adUrl); }
    /**
     * Removing the key makes getAdUrl return null again, which storing an empty string would not.
     */
    public void clearAdUrl() { sp().edit().remove("adUrl").apply(); }

    /**
     * Read by Config; a null or blank value there makes Config use its built-in default routed
     * through route(), while a stored value gets a trailing slash added.
     */
    public String getApiDomain() { return getString("apiDomain"); }
    public void setApiDomain(String apiDomain) { putString("apiDomain", apiDomain); }
    public String getApiPlay() { return getString("apiPlay"); }
    public void setApiPlay(String apiPlay) { putString("apiPlay", apiPlay); }

    /** null when no config has been stored yet */
    public String getMyConfig() { return getString("myConfig"); }
    public void setMyConfig(String config) { putString("myConfig", config); }

    /** 上次展示开屏广告的时间（秒） */
    public long getSplashAdTime() { return sp().getLong("splashAdTime", 0); }
    public void setSplashAdTime(long seconds) { sp().edit().putLong("splashAdTime", seconds).apply(); }

    public void setNGToken(String token) { putString("ngToken", token); }
    public String getNGToken() { return getString("ngToken"); }
    public void setNGTokenId(String tokenId) { putString("ngTokenId", tokenId); }
    public String getNGTokenId() { return getString("ngTokenId"); }

    public void setVersionCode(int versionCode) { sp().edit().putInt("versionCode", versionCode).apply(); }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a stored empty token also counts as logged
     * out.
     */
    public boolean isLogined() { return !TextUtils.isEmpty(getUsertoken()); }
    public String getUsertoken() { return getString("userToken"); }
    public void setUsertoken(String token) { putString("userToken", token); }
    public String getUserId() { return getString("userId"); }
    public void setUserId(String userId) { putString("userId", userId); }
    public String getUserPhone() { return getString("userPhone"); }
    public void setUserPhone(String phone) { putString("userPhone", phone); }
    public String getUserNickname() { return getString("userNickname"); }
    public void setUserNickname(String nickname) { putString("userNickname", nickname); }
    public String getUserAvator() { return getString("userAvator"); }
    public void setUserAvator(String avator) { putString("userAvator", avator); }
    public String getUserIntroduction() { return getString("userIntroduction"); }
    public void setUserIntroduction(String introduction) { putString("userIntroduction", introduction); }
    /** 1 = VIP */
    public int getUserVip() { return sp().getInt("userVip", 0); }
    public void setUserVip(int vip) { sp().edit().putInt("userVip", vip).apply(); }
    public int getCoin() { return sp().getInt("coin", 0); }
    public void setCoin(int coin) { sp().edit().putInt("coin", coin).apply(); }
    public boolean getisSignIn() { return sp().getBoolean("isSignIn", false); }
    public void setIsSignIn(boolean signIn) { sp().edit().putBoolean("isSignIn", signIn).apply(); }

    /** 清除登录用户 */
    public void clearUser() {
        // All removals share one editor and one apply, so they take effect together. ngToken,
        // ngTokenId, the domains, config, ad timing, versionCode and isQuick stay.
        sp().edit().remove("userToken").remove("userId").remove("userPhone").remove("userNickname")
                .remove("userAvator").remove("userIntroduction").remove("userVip").remove("coin")
                .remove("isSignIn").apply();
    }

    public boolean getisQuick() { return sp().getBoolean("isQuick", false); }
    public void setIsQuick(boolean quick) { sp().edit().putBoolean("isQuick", quick).apply(); }

    /** 上次播放视频广告的时间（秒）与次数 */
    public long getVideoAdTime() { return sp().getLong("videoAdTime", 0); }
    public void setVideoAdTime(long seconds) { sp().edit().putLong("videoAdTime", seconds).apply(); }
    public int getVideoAdNumber() { return sp().getInt("videoAdNumber", 0); }
    public void setVideoAdNumber(int number) { sp().edit().putInt("videoAdNumber", number).apply(); }
}
