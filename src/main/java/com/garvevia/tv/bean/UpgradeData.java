package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 版本更新信息；apk 为 null 时没有新版本
 */
public class UpgradeData implements Serializable {

    private String versionName;
    private int versionCode;
    private String content;
    /** 1 = 强制更新 */
    private int force;
    /** 安装包地址 */
    private String apk;

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public int getForce() {
        return force;
    }

    public String getApk() {
        return apk;
    }
}
