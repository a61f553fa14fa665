/*
 * A mutable bean for one episode on one source, with a plain getter and setter for each field and
 * no other logic. It is Serializable, so the episode can travel as one object together with its
 * selection and download state.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 一集的播放信息。id 为 -188 时表示本地（已下载）播放
 */
public class VideoDetailPlay implements Serializable {

    private long id;
    /**
     * Id of the video this episode belongs to, kept apart from id, which identifies the episode
     * entry itself.
     */
    private long videoId;
    /** 集数文字，如 "1" */
    private String episode;
    private String title;
    private String playUrl;
    private String downloadUrl;
    /**
     * Source number; VideoDetailPlayResult.Source groups episodes under the same int.
     */
    private int source;
    /** 1 = 选中 */
    private int selected;
    /** 已下载的集数（本地播放用） */
    private int downloadedJi;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getDownloadedJi() {
        return downloadedJi;
    }

    public void setDownloadedJi(int downloadedJi) {
        this.downloadedJi = downloadedJi;
    }
}
