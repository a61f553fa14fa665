/*
 * Spaces grid cells evenly: every cell gives up the same total width to horizontal gaps, and every
 * row gets vSpace below it.
 */
package com.garvevia.tv.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 宫格间距：列间距 hSpace 在各列间均分，每行下方 vSpace
 */
public class RecyclerHomeItemDecoration extends RecyclerView.ItemDecoration {
    private final int hSpace;
    private final int vSpace;
    private final int spanCount;

    public RecyclerHomeItemDecoration(int hSpace, int vSpace, int spanCount) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Assumes each item takes one span and the grid starts at position 0, so the position
        // modulo spanCount is the column.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // For example, with hSpace 30 and 3 columns, the left/right insets are 0/20, 10/10 and
        // 20/0. Every cell loses 20 px, and neighbouring cells end up 30 px apart.
        outRect.left = column * hSpace / spanCount;
        outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        outRect.bottom = vSpace;
    }
}
