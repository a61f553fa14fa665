/*
 * Shows each comment as one text cell, with nickname and time on the first line and the content
 * below. A tap hands the tapped comment to the listener registered through setItemClickListener.
 */
package com.garvevia.tv.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetailComment;

import java.util.List;

/**
 * 评论列表：昵称、时间和内容。
 */
public class VideoDetailCommentAdapter extends BaseQuickAdapter<VideoDetailComment, BaseViewHolder> {

    public interface OnContentClickListener {
        void onContentClick(VideoDetailComment data);
    }

    public VideoDetailCommentAdapter(Context context, List<VideoDetailComment> comments) {
        super(R.layout.item_detail_text, comments);
    }

    public void setItemClickListener(final OnContentClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                listener.onContentClick(getItem(pos));
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoDetailComment comment) {
        // For nickname A, time 1h and content Hi, the cell reads "A  1h" and then "Hi" on a second
        // line; a null part appears as the text null.
        holder.setText(R.id.tv_text, comment.getNickname() + "  " + comment.getTimeText() + "\n" + comment.getContent());
    }
}
