/*
 * Recommendation grid for the offline detail page; it adds nothing to HomeMovieAdapter, so a tap
 * opens that movie's detail screen.
 */
package com.garvevia.tv.adapter;

import android.content.Context;

import com.garvevia.tv.bean.HomeMovie;

import java.util.List;

/**
 * 离线详情页的猜你喜欢宫格：同 HomeMovieAdapter，点击打开影片详情。
 */
public class VideoDownloadDetailRecommendMovieAdapter extends HomeMovieAdapter {

    public VideoDownloadDetailRecommendMovieAdapter(Context context, List<HomeMovie> movies) {
        super(movies);
    }
}
