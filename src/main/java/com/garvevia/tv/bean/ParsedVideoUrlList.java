/*
 * List of resolved playback items, each giving a media address, two resolution fields, a name, a
 * base host and the request headers to send when playing.
 */
package com.garvevia.tv.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 解析后的播放地址列表（Flutter "url" 的返回）
 */
public class ParsedVideoUrlList {

    private List<VideoPlayItem> items;

    public List<VideoPlayItem> getItems() {
        return items;
    }

    public static class VideoPlayItem {
        private String mediaUrl;
        /** SD / HD / SHD / FHD */
        private String mediaResolution;
        private String resolution;
        private String mediaName;
        private String baseHost;
        /** 播放时要带的请求头，toString() 为 JSON */
        private JsonObject headers;

        public String getMediaUrl() {
            return mediaUrl;
        }

        public String getMediaResolution() {
            return mediaResolution;
        }

        public String getResolution() {
            return resolution;
        }

        public String getMediaName() {
            return mediaName;
        }

        public String getBaseHost() {
            return baseHost;
        }

        /**
         * Returns the Gson object itself, not a copy, so changes a caller makes to it show up in
         * this item.
         */
        public JsonObject getHeaders() {
            return headers;
        }
    }
}
