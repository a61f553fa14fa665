package com.garvevia.tv.adapter;

import android.content.Context;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.bean.HomeMovie;

import java.util.List;

/**
 * 猜你喜欢宫格：同 HomeMovieAdapter，但点击交给监听。
 */
public class VideoDetailRecommendMovieAdapter extends HomeMovieAdapter {

    public interface OnContentClickListener {
        void onContentClick(HomeMovie data);
    }

    private OnContentClickListener listener;

    public VideoDetailRecommendMovieAdapter(Context context, List<HomeMovie> movies) {
        super(movies);
    }

    public void setItemClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeMovie movie) {
        super.convert(holder, movie);
        holder.itemView.setOnClickListener(v -> listener.onContentClick(movie));
    }
}
