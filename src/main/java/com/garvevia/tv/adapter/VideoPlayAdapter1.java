/*
 * Episode row for one source that keeps the selection in each VideoDetailPlay's selected flag, one
 * episode at a time. The constructor flags the starting episode. A tap flags the tapped one,
 * redraws and then tells the listener. Callers clear the highlight with refreshPlay() or move it
 * with refreshPlay(pos).
 */
package com.garvevia.tv.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetailPlay;

import java.util.List;

/**
 * 一条线路的分集横排；选中的一集（selected == 1）高亮。
 */
public class VideoPlayAdapter1 extends BaseQuickAdapter<VideoDetailPlay, BaseViewHolder> {

    public interface OnButtonClickListener {
        void onBtnClick(VideoDetailPlay movie, int pos);
    }

    private OnButtonClickListener listener;

    public VideoPlayAdapter1(List<VideoDetailPlay> plays, int selectPos) {
        super(R.layout.item_detail_text, plays);
        setLastVideoPlay(selectPos);
        // The click handler calls the listener directly, so setItemClickListener must be called
        // before the first tap.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                refreshPlay(pos);
                listener.onBtnClick(getItem(pos), pos);
            }
        });
    }

    public void setItemClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public List<VideoDetailPlay> getPlays() {
        return getData();
    }

    /** Flags only the episode at pos (none when pos is -1); no redraw. */
    public void setLastVideoPlay(int pos) {
        // Rewrites the flag of every item, so any index outside 0..size-1 clears them all; with 4
        // episodes and pos 2 the flags become 0,0,1,0.
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setSelected(i == pos ? 1 : 0);
        }
    }

    public void refreshPlay() {
        // -1 matches no index, so every episode is cleared and the row is redrawn.
        refreshPlay(-1);
    }

    public void refreshPlay(int pos) {
        setLastVideoPlay(pos);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoDetailPlay play) {
        holder.setText(R.id.tv_text, play.getEpisode());
        holder.itemView.setSelected(play.getSelected() == 1);
    }
}
