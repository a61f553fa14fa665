/*
 * Row of text options where the item at selectPos draws as selected. setSelectPos does not redraw,
 * so the caller notifies the adapter after changing it.
 */
package com.garvevia.tv.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;

import java.util.ArrayList;

/**
 * 播放功能面板的一行选项（倍速、比例、内核）；selectPos 一项高亮。
 */
public class VideoPlayCrossFunctionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectPos;

    public VideoPlayCrossFunctionAdapter(ArrayList<String> items) {
        super(R.layout.item_detail_text, items);
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_text, item);
        // Compared with the holder's adapter position, so the default selectPos of 0 highlights
        // the first option.
        holder.itemView.setSelected(holder.getAdapterPosition() == selectPos);
    }
}
