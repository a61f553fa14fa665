/*
 * Mutable wrapper that lets one episode list travel as a single event object.
 */
package com.garvevia.tv.bean;

import java.util.List;

/**
 * 投屏选集用的粘性事件：当前视频的分集列表
 */
public class TvVideoDetailPlay {

    private List<VideoDetailPlay> plays;

    public List<VideoDetailPlay> getPlays() {
        return plays;
    }

    public void setPlays(List<VideoDetailPlay> plays) {
        this.plays = plays;
    }
}
