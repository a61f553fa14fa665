/*
 * On each layout pass every child is scrapped, then every item is measured and placed left to
 * right. An item starts a new row when it would cross the right padding. offset holds the current
 * scroll and total the content height, and scrollVerticallyBy keeps the scroll within that height
 * while shifting the children.
 */
package com.garvevia.tv.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局：各项从左到右排满一行再换行、上下滚动（只用 VERTICAL）。
 * 列表很短（一部片的分集），所以一次排好全部项。
 */
public class NewFlowLayoutManger extends RecyclerView.LayoutManager {
    /**
     * Pixels scrolled down from the top. It is subtracted from each row's y, so a re-layout keeps
     * the scroll position.
     */
    private int offset;
    /**
     * Bottom edge of the last row, measured from the top and including the top padding; it bounds
     * scrolling.
     */
    private int total;

    public NewFlowLayoutManger(int orientation) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int x = getPaddingLeft(), y = getPaddingTop(), line = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = getDecoratedMeasuredWidth(v);
            int h = getDecoratedMeasuredHeight(v);
            // Wraps only when the row already holds an item, so an item wider than the space gets
            // a row of its own instead of wrapping endlessly. For example, with a width of 300, no
            // padding and 120 px items, the third item at x=240 reaches 360 > 300 and moves to x=0
            // on the next row.
            if (x + w > getWidth() - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += line;
                line = 0;
            }
            layoutDecorated(v, x, y - offset, x + w, y + h - offset);
            x += w;
            line = Math.max(line, h);
        }
        total = y + line;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keeps offset within 0..max(0, total − height). For example, with total 800, height 500
        // and offset 250, a dy of 100 is cut to 50. Returning the applied dy tells RecyclerView
        // how much scroll was used.
        dy = Math.max(-offset, Math.min(dy, Math.max(0, total - getHeight()) - offset));
        offset += dy;
        offsetChildrenVertical(-dy);
        return dy;
    }
}
