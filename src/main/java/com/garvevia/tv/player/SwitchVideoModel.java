/*
 * Immutable playback line; toString returns only the name, so rendering the object as text shows
 * the name, not the URL.
 */
package com.garvevia.tv.player;

/**
 * 一条播放线路：名称（如"高清"）和地址
 */
public class SwitchVideoModel {
    private final String name;
    private final String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return name;
    }
}
