/*
 * Event with public fields for the tapped episode and its list position.
 */
package com.garvevia.tv.event;

import com.garvevia.tv.bean.VideoDetailPlay;

/**
 * 选集弹窗里点了一集（SelectVideoItemFragment 发出）
 */
public class VideoPlayEvent1 {
    public VideoDetailPlay play;
    public int selectPos;
}
