/*
 * Read-only movie summary used in lists, with a numeric id, a title, a cover address and text for
 * category, year, area and update status. It is Serializable, so it can be put in an Intent or
 * Bundle.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 列表中的影片
 */
public class HomeMovie implements Serializable {

    /**
     * The adapters pass it on as String.valueOf(videoId) when they open the detail screen.
     */
    private long videoId;
    private String title;
    private String imgUrl;
    private String category;
    private String year;
    private String area;
    private String updateText;

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getYear() {
        return year;
    }

    public String getArea() {
        return area;
    }

    public String getUpdateText() {
        return updateText;
    }
}
