/*
 * Recommendation grid that binds cells as HomeMovieAdapter does but replaces its tap. The listener
 * hears of the movie first, and then a new detail screen is started with that movie's id as the
 * videoId extra.
 */
package com.garvevia.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.activity.VideoDetailActivity;
import com.garvevia.tv.bean.HomeMovie;

import java.util.List;

/**
 * 猜你喜欢宫格：同 HomeMovieAdapter，点击先交给监听（关闭本页），再打开所点影片。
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
    protected void convert(BaseViewHolder holder, final HomeMovie movie) {
        // The parent sets its own click listener here; the one set below replaces it, so only this
        // tap path runs.
        super.convert(holder, movie);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before the new page starts, so setItemClickListener must have been called
                // before any tap.
                listener.onContentClick(movie);
                // 本页正在关闭（保存历史后才真正结束），不算栈顶：singleTop 也开新页，新影片不交给本页的 onNewIntent
                Intent intent = new Intent(v.getContext(), VideoDetailActivity.class).putExtra("videoId", String.valueOf(movie.getVideoId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                v.getContext().startActivity(intent);
            }
        });
    }
}
