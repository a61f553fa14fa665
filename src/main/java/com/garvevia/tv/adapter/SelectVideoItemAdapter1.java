/*
 * Episode grid that draws the selected episode (selected == 1) on the accent colour and the others
 * on the divider colour. A tap moves the flag from lastVideoPlay to the tapped episode, redraws
 * every cell and then reports the episode and its index to the listener. The caller must set
 * lastVideoPlay to the currently selected episode and register the listener before the first tap.
 */
package com.garvevia.tv.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetailPlay;

import java.util.List;

/**
 * 投屏选集的宫格：集数，选中的一集高亮。点击由这里设在 item 上（不用 BaseQuickAdapter 的
 * setOnItemClickListener，见 HomeMovieAdapter）。
 */
public class SelectVideoItemAdapter1 extends BaseQuickAdapter<VideoDetailPlay, BaseViewHolder> {

    public interface OnButtonClickListener {
        void onBtnClick(int position, VideoDetailPlay play);
    }

    /**
     * Public so the owner can point it at the episode that is selected when the list is built.
     */
    public VideoDetailPlay lastVideoPlay;
    private OnButtonClickListener listener;

    public SelectVideoItemAdapter1(Context context, List<VideoDetailPlay> plays) {
        super(R.layout.item_select_video, plays);
    }

    public void setItemClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final VideoDetailPlay play) {
        holder.setText(R.id.tv_episode, play.getEpisode());
        holder.itemView.setBackgroundResource(play.getSelected() == 1 ? R.color.colorAccent : R.color.mine_divider);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastVideoPlay.setSelected(0);
                play.setSelected(1);
                lastVideoPlay = play;
                notifyDataSetChanged();
                // indexOf returns the first element equal to play, which is the tapped cell's
                // index as long as each episode appears once.
                listener.onBtnClick(getData().indexOf(play), play);
            }
        });
    }
}
