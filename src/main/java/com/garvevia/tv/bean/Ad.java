/*
 * Advert entry with an id, a title, a type, an image address and a target address; toString lists
 * every field except the title.
 */
package com.garvevia.tv.bean;

/**
 * 广告
 */
public class Ad {

    private long id;
    private String title;
    /** 0 = 图片广告 */
    private int adType;
    private String adImgUrl;
    private String adUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    @Override
    public String toString() {
        return "Ad{id=" + id + ", adType=" + adType + ", adImgUrl='" + adImgUrl + "', adUrl='" + adUrl + "'}";
    }
}
