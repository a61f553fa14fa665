/*
 * Binds each HomeMovie to a grid cell: it sets the title, loads the cover with Glide, and opens
 * that movie's detail screen on tap. The recommendation grids subclass it to reuse this binding.
 */
package com.garvevia.tv.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.util.IntentManager;

import java.util.List;

/**
 * 影片宫格：封面 + 标题，点击打开影片详情。
 */
public class HomeMovieAdapter extends BaseQuickAdapter<HomeMovie, BaseViewHolder> {

    public HomeMovieAdapter(List<HomeMovie> data) {
        super(R.layout.item_home_movie, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final HomeMovie movie) {
        holder.setText(R.id.tv_title, movie.getTitle());
        ImageView cover = holder.getView(R.id.iv_cover);
        Glide.with(getContext()).load(movie.getImgUrl()).into(cover);
        // The listener is set again on every bind, so a recycled view opens the movie it currently
        // shows; the numeric id is passed as a string.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.start2VideoDetailActivity(v.getContext(), String.valueOf(movie.getVideoId()));
            }
        });
    }
}
