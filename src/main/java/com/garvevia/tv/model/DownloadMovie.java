package com.garvevia.tv.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * The details of a video that has downloaded episodes (table DOWNLOAD_MOVIE), one row per video.
 * The offline detail screen rebuilds its VideoDetail from these fields when it has no network.
 */
@Entity
public class DownloadMovie {

    @Id(autoincrement = true)
    private Long id;

    @Unique
    private long videoId;

    private String title;

    private String imgUrl;

    private String actor;

    private String area;

    private String year;

    private String director;

    private String type;

    private String introduction;

    private String category;

    private String updateText;

    private String playJson;

    @Generated
    public DownloadMovie(Long id, long videoId, String title, String imgUrl, String actor,
            String area, String year, String director, String type, String introduction,
            String category, String updateText, String playJson) {
        this.id = id;
        this.videoId = videoId;
        this.title = title;
        this.imgUrl = imgUrl;
        this.actor = actor;
        this.area = area;
        this.year = year;
        this.director = director;
        this.type = type;
        this.introduction = introduction;
        this.category = category;
        this.updateText = updateText;
        this.playJson = playJson;
    }

    @Generated
    public DownloadMovie() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVideoId() {
        return this.videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getActor() {
        return this.actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirector() {
        return this.director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntroduction() {
        return this.introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUpdateText() {
        return this.updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getPlayJson() {
        return this.playJson;
    }

    public void setPlayJson(String playJson) {
        this.playJson = playJson;
    }
}
