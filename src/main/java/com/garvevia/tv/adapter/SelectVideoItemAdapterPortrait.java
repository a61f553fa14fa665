/*
 * Portrait episode grid with the same binding and tap handling as SelectVideoItemAdapter1; only
 * its listener type adds a back callback.
 */
package com.garvevia.tv.adapter;

import android.content.Context;

import com.garvevia.tv.bean.VideoDetailPlay;

import java.util.List;

/**
 * 竖屏选集宫格；其监听另有返回。
 */
public class SelectVideoItemAdapterPortrait extends SelectVideoItemAdapter1 {

    /**
     * Can be passed to the parent's setItemClickListener, whose click code calls only onBtnClick.
     */
    public interface OnButtonClickListener extends SelectVideoItemAdapter1.OnButtonClickListener {
        void onClickBack();
    }

    public SelectVideoItemAdapterPortrait(Context context, List<VideoDetailPlay> plays) {
        super(context, plays);
    }
}
