/*
 * Full-screen episode panel that marks the selected episode through the item view's selected
 * state. A tap clears the flag on lastVideoPlay and makes the tapped episode the new lastVideoPlay
 * with its flag set. It then redraws all cells and passes that episode and its position to the
 * listener. The caller must set lastVideoPlay before the first tap.
 */
package com.garvevia.tv.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetailPlay;

import java.util.ArrayList;

/**
 * 全屏选集面板；点击把高亮从 lastVideoPlay 移到所点的一集。
 */
public class SelectVideoItemAdapterFullScreen extends BaseQuickAdapter<VideoDetailPlay, BaseViewHolder> {

    public interface OnButtonClickListener {
        void onBtnClickFullScreen(VideoDetailPlay movie, int pos);
    }

    public VideoDetailPlay lastVideoPlay;

    public SelectVideoItemAdapterFullScreen(Context context, ArrayList<VideoDetailPlay> plays) {
        super(R.layout.item_detail_text, plays);
    }

    public void setItemClickListener(final OnButtonClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                // The old flag is cleared before the new one is set, so tapping the episode that
                // is already selected leaves it selected.
                lastVideoPlay.setSelected(0);
                lastVideoPlay = getItem(pos);
                lastVideoPlay.setSelected(1);
                notifyDataSetChanged();
                listener.onBtnClickFullScreen(lastVideoPlay, pos);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoDetailPlay play) {
        holder.setText(R.id.tv_text, play.getEpisode());
        holder.itemView.setSelected(play.getSelected() == 1);
    }
}
