/*
 * Lists Speed options in a row and marks as selected the one whose own position field equals the
 * stored current position. A tap passes the tapped Speed to the listener. setCurrendPos does not
 * redraw by itself, so the caller must notify the adapter after calling it.
 */
package com.garvevia.tv.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.Speed;

import java.util.ArrayList;

/**
 * 倍速/比例横排；position 等于当前位置的一项高亮，由调用方更新。
 */
public class SelectSpeedAdapter extends BaseQuickAdapter<Speed, BaseViewHolder> {

    public interface OnSpeedClickListener {
        void onSpeedClick(Speed data);
    }

    /**
     * Compared with Speed.getPosition, not with the adapter position, so the items' position
     * values must use the same numbering as the caller.
     */
    private int currendPos;

    public SelectSpeedAdapter(Context context, ArrayList<Speed> speeds, int selectedPos) {
        super(R.layout.item_detail_text, speeds);
        currendPos = selectedPos;
    }

    public void setItemClickListener(final OnSpeedClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                listener.onSpeedClick(getItem(pos));
            }
        });
    }

    public void setCurrendPos(int pos) {
        currendPos = pos;
    }

    @Override
    protected void convert(BaseViewHolder holder, Speed speed) {
        holder.setText(R.id.tv_text, speed.getName());
        // With currendPos 2, only the item built as Speed(2, ...) draws as selected.
        holder.itemView.setSelected(speed.getPosition() == currendPos);
    }
}
