/*
 * Holds one comment on a video as four values fixed by the constructor. There are getters but no
 * setters, so an instance never changes after it is built, and it is Serializable so it can be
 * passed around whole.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 影片评论
 */
public class VideoDetailComment implements Serializable {

    private int id;
    private String nickname;
    private String timeText;
    private String content;

    public VideoDetailComment(int id, String avatarUrl, String nickname, String timeText, String content, int likeCount) {
        this.id = id;
        this.nickname = nickname;
        this.timeText = timeText;
        this.content = content;
    }

    public int getId() {
        return id;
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
}
