package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 影片评论
 */
public class VideoDetailComment implements Serializable {

    private int id;
    private String avatarUrl;
    private String nickname;
    private String timeText;
    private String content;
    private int likeCount;

    public VideoDetailComment(int id, String avatarUrl, String nickname, String timeText, String content, int likeCount) {
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.timeText = timeText;
        this.content = content;
        this.likeCount = likeCount;
    }

    public int getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getContent() {
        return content;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
