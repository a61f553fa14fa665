/*
 * Recommendation list with the same binding and tap behaviour as HomeMovieAdapter.
 */
package com.garvevia.tv.adapter;

import com.garvevia.tv.bean.HomeMovie;

import java.util.List;

/**
 * 推荐列表（详情页只声明了这个类型的字段）。
 */
public class VideoDetailRecommendListAdapter extends HomeMovieAdapter {

    public VideoDetailRecommendListAdapter(List<HomeMovie> movies) {
        super(movies);
    }
}
