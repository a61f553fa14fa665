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

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPpEnc() {
        return ppEnc;
    }

    public void setPpEnc(String ppEnc) {
        this.ppEnc = ppEnc;
    }

    public int getSplashAd() {
        return splashAd;
    }

    public void setSplashAd(int splashAd) {
        this.splashAd = splashAd;
    }

    public int getSplashAdTime() {
        return splashAdTime;
    }

    public void setSplashAdTime(int splashAdTime) {
        this.splashAdTime = splashAdTime;
    }

    /** 从不返回 null */
    public String getSplashDesc() {
        return splashDesc == null ? "" : splashDesc;
    }

    public void setSplashDesc(String splashDesc) {
        this.splashDesc = splashDesc;
    }

    public int getPlayAd() {
        return playAd;
    }

    public void setPlayAd(int playAd) {
        this.playAd = playAd;
    }

    public int getPlayAdTime() {
        return playAdTime;
    }

    public void setPlayAdTime(int playAdTime) {
        this.playAdTime = playAdTime;
    }

    public int getPlaySwitchAd() {
        return playSwitchAd;
    }

    public void setPlaySwitchAd(int playSwitchAd) {
        this.playSwitchAd = playSwitchAd;
    }

    public int getPlayAdCount() {
        return playAdCount;
    }

    public void setPlayAdCount(int playAdCount) {
        this.playAdCount = playAdCount;
    }

    public int getPlayAdBar() {
        return playAdBar;
    }

    public void setPlayAdBar(int playAdBar) {
        this.playAdBar = playAdBar;
    }
}
