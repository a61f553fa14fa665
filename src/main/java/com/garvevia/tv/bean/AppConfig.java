/*
 * Holds the app configuration: the API and playback hosts, an encoded payload, and the settings
 * for the splash, pre-play and banner adverts with their intervals and counts. The class has only
 * getters and no setters, so nothing in it changes these values after the object is filled.
 */
package com.garvevia.tv.bean;

/**
 * 应用配置（配置接口的 data）
 */
public class AppConfig {

    /** 接口域名（不带结尾 "/"） */
    private String apiUrl;
    /** 播放域名（不带结尾 "/"） */
    private String playUrl;
    /** 编码后的 ZhiZhangNgBean，见 NgysUtils.decryptAppConfig */
    private String ppEnc;
    /** 开屏广告：0 无，1 服务器图片广告，2 穿山甲开屏 */
    private int splashAd;
    /** 开屏广告间隔（分钟） */
    private int splashAdTime;
    /** 首页提示文字 */
    private String splashDesc;
    /** 播放前广告：0 无，1 服务器图片广告，2 穿山甲全屏视频 */
    private int playAd;
    /** 播放广告间隔（分钟） */
    private int playAdTime;
    /** 1 = 切换视频时也播放广告 */
    private int playSwitchAd;
    /** 一轮播放广告次数 */
    private int playAdCount;
    /** 详情页横幅广告：0 隐藏 */
    private int playAdBar;

    public String getApiUrl() {
        return apiUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPpEnc() {
        return ppEnc;
    }

    public int getSplashAd() {
        return splashAd;
    }

    public int getSplashAdTime() {
        return splashAdTime;
    }

    /** 从不返回 null */
    public String getSplashDesc() {
        // A missing description comes back as an empty string.
        return splashDesc == null ? "" : splashDesc;
    }

    public int getPlayAd() {
        return playAd;
    }

    public int getPlayAdTime() {
        return playAdTime;
    }

    public int getPlaySwitchAd() {
        return playSwitchAd;
    }

    public int getPlayAdCount() {
        return playAdCount;
    }

    public int getPlayAdBar() {
        return playAdBar;
    }
}
