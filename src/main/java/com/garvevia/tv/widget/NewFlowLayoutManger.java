package com.garvevia.tv.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局：VERTICAL 时各项从左到右排满一行再换行、上下滚动；HORIZONTAL 时从上到下排满一列再换列、左右滚动。
 * 列表很短（一部片的分集），所以一次排好全部项。
 */
public class NewFlowLayoutManger extends RecyclerView.LayoutManager {
    private final boolean vertical;
    private int offset;
    private int total;

    public NewFlowLayoutManger(int orientation) {
        vertical = orientation == RecyclerView.VERTICAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int start = vertical ? getPaddingLeft() : getPaddingTop();
        int limit = vertical ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
        int a = start, b = vertical ? getPaddingTop() : getPaddingLeft(), line = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int along = vertical ? getDecoratedMeasuredWidth(v) : getDecoratedMeasuredHeight(v);
            int across = vertical ? getDecoratedMeasuredHeight(v) : getDecoratedMeasuredWidth(v);
            if (a + along > limit && a > start) {
                a = start;
                b += line;
                line = 0;
            }
            if (vertical) {
                layoutDecorated(v, a, b - offset, a + along, b + across - offset);
            } else {
                layoutDecorated(v, b - offset, a, b + across - offset, a + along);
            }
            a += along;
            line = Math.max(line, across);
        }
        total = b + line;
    }

    @Override
    public boolean canScrollVertically() {
        return vertical;
    }

    @Override
    public boolean canScrollHorizontally() {
        return !vertical;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dy = clamp(dy, getHeight());
        offsetChildrenVertical(-dy);
        return dy;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dx = clamp(dx, getWidth());
        offsetChildrenHorizontal(-dx);
        return dx;
    }

    private int clamp(int d, int visible) {
        d = Math.max(-offset, Math.min(d, Math.max(0, total - visible) - offset));
        offset += d;
        return d;
    }
}
