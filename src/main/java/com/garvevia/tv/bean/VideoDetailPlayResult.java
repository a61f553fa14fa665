/*
 * Carries one video's episode lists grouped by source, where each Source pairs a source number and
 * display name with its VideoDetailPlay list. No field has a setter, so callers only read it.
 */
package com.garvevia.tv.bean;

import java.util.List;

/**
 * 影片全部线路的分集列表（Flutter "plays" 的返回）
 */
public class VideoDetailPlayResult {

    private long videoId;
    private List<Source> sources;

    public long getVideoId() {
        return videoId;
    }

    public List<Source> getSources() {
        return sources;
    }

    public static class Source {
        private int source;
        private String sourceName;
        private List<VideoDetailPlay> plays;

        public int getSource() {
            return source;
        }

        public String getSourceName() {
            return sourceName;
        }

        public List<VideoDetailPlay> getPlays() {
            return plays;
        }
    }
}
