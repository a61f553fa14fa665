package com.garvevia.tv.widget;

/**
 * SlidingTabLayout 的点击回调
 */
public interface OnTabSelectListener {

    /** 点击了未选中的标签 */
    void onTabSelect(int position);

    /** 再次点击了已选中的标签 */
    void onTabReselect(int position);
}
