/*
 * List of recommended movies for a detail page.
 */
package com.garvevia.tv.bean;

import java.util.List;

/**
 * 推荐影单
 */
public class VideoDeitailSuggestResult {

    private List<HomeMovie> items;

    public List<HomeMovie> getItems() {
        return items;
    }
}
