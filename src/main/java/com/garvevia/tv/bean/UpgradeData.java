/*
 * Version update details with a name, a numeric code, release notes and a package address. It is
 * Serializable, so it can be put in an Intent.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 版本更新信息；apk 为 null 时没有新版本
 */
public class UpgradeData implements Serializable {

    private String versionName;
    private int versionCode;
    private String content;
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

    public String getApk() {
        return apk;
    }
}
