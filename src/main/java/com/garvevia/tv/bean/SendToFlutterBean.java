/*
 * Parameters of a playback request: index, url, sid and videoId, all strings. index and sid have
 * setters but no getters, while url and videoId can also be read back.
 */
package com.garvevia.tv.bean;

/**
 * 发给 Flutter "sign" 的播放请求参数
 */
public class SendToFlutterBean {

    private String index;
    private String url;
    private String sid;
    private String videoId;

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
