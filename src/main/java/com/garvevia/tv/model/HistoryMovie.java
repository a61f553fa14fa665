package com.garvevia.tv.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One watch-history row (table HISTORY_MOVIE). ViewTime is "yyyy-MM-dd HH:mm:ss" text, so the
 * history queries can compare and sort it as text. A row built with (label, type) is not stored: it
 * is the group heading that MovieService.getAllMoviesByTime puts before each day group.
 */
@Entity
public class HistoryMovie {

    @Id(autoincrement = true)
    private Long id;

    private String videoId;

    private String title;

    private String imgUrl;

    private String viewTime;

    private String userId;

    /** zero-based episode last watched */
    private int lastViewJi;

    private String lastPlayUrl;

    private int source;

    /** resume position, ms */
    private long lastViewTime;

    /** duration, ms */
    private long totalTime;

    @Transient
    private String label;

    /** 1 for a group heading row */
    @Transient
    private int type;

    @Keep
    public HistoryMovie(String label, int type) {
        this.label = label;
        this.type = type;
    }

    @Generated
    public HistoryMovie(Long id, String videoId, String title, String imgUrl, String viewTime,
            String userId, int lastViewJi, String lastPlayUrl, int source, long lastViewTime,
            long totalTime) {
        this.id = id;
        this.videoId = videoId;
        this.title = title;
        this.imgUrl = imgUrl;
        this.viewTime = viewTime;
        this.userId = userId;
        this.lastViewJi = lastViewJi;
        this.lastPlayUrl = lastPlayUrl;
        this.source = source;
        this.lastViewTime = lastViewTime;
        this.totalTime = totalTime;
    }

    @Generated
    public HistoryMovie() {
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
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

    public String getViewTime() {
        return this.viewTime;
    }

    public void setViewTime(String viewTime) {
        this.viewTime = viewTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLastViewJi() {
        return this.lastViewJi;
    }

    public void setLastViewJi(int lastViewJi) {
        this.lastViewJi = lastViewJi;
    }

    public String getLastPlayUrl() {
        return this.lastPlayUrl;
    }

    public void setLastPlayUrl(String lastPlayUrl) {
        this.lastPlayUrl = lastPlayUrl;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getLastViewTime() {
        return this.lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
