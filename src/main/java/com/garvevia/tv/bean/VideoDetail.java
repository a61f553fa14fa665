/*
 * Mutable, Serializable record of a movie's details: an id, a title, a cover, a numeric source,
 * descriptive text fields and a playJson string. Unlike the list model HomeMovie, it has a setter
 * for every field, so code can build or adjust a detail before passing it on.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 影片详情
 */
public class VideoDetail implements Serializable {

    /**
     * A long, like HomeMovie.videoId, so the same id moves between the two models without
     * conversion.
     */
    private long videoId;
    private String title;
    private String imgUrl;
    /**
     * An int code; this class gives the value no meaning of its own.
     */
    private int source;
    private String year;
    private String area;
    private String category;
    private String type;
    private String actor;
    private String director;
    private String introduction;
    private String updateText;
    /**
     * Kept as one unparsed string; reading it into episodes is left to the code that uses this
     * record.
     */
    private String playJson;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getPlayJson() {
        return playJson;
    }

    public void setPlayJson(String playJson) {
        this.playJson = playJson;
    }
}
