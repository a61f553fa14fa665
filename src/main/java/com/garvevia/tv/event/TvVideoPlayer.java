/*
 * Event with public fields for an episode, its position and downloadedJi.
 */
package com.garvevia.tv.event;

import com.garvevia.tv.bean.VideoDetailPlay;

/**
 * 投屏选集里点了一集
 */
public class TvVideoPlayer {
    public int selectPos;
    public VideoDetailPlay play;
    public int downloadedJi;
}
