package com.garvevia.tv.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * One downloaded episode (table DOWNLOAD_MOVIE_PLAY), one row per video and jishu. filePath is the
 * absolute local file (m3u8 or video); the loopback server plays it. lastViewTime, videoTotalTime
 * and lastViewProgress are the offline screen's resume point.
 */
@Entity(indexes = {
        @Index(value = "videoId ASC, jishu ASC", unique = true)
})
public class DownloadMoviePlay {

    public static final int STATE_DONE = 100;
    public static final int STATE_FAILED = -1;

    @Id(autoincrement = true)
    private Long id;

    private long videoId;

    /** zero-based episode index */
    private int jishu;

    /** the episode's own label */
    private String episode;

    private String title;

    private String downloadUrl;

    private String filePath;

    private int source;

    /** download state: 0-99 downloading (percent done), STATE_DONE, STATE_FAILED */
    private int state;

    /** ms */
    private long lastViewTime;

    /** ms */
    private long videoTotalTime;

    /** 0-100 */
    private int lastViewProgress;

    @Generated
    public DownloadMoviePlay(Long id, long videoId, int jishu, String episode, String title,
            String downloadUrl, String filePath, int source, int state, long lastViewTime,
            long videoTotalTime, int lastViewProgress) {
        this.id = id;
        this.videoId = videoId;
        this.jishu = jishu;
        this.episode = episode;
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.source = source;
        this.state = state;
        this.lastViewTime = lastViewTime;
        this.videoTotalTime = videoTotalTime;
        this.lastViewProgress = lastViewProgress;
    }

    @Generated
    public DownloadMoviePlay() {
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

    public int getJishu() {
        return this.jishu;
    }

    public void setJishu(int jishu) {
        this.jishu = jishu;
    }

    public String getEpisode() {
        return this.episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastViewTime() {
        return this.lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    public long getVideoTotalTime() {
        return this.videoTotalTime;
    }

    public void setVideoTotalTime(long videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public int getLastViewProgress() {
        return this.lastViewProgress;
    }

    public void setLastViewProgress(int lastViewProgress) {
        this.lastViewProgress = lastViewProgress;
    }
}
