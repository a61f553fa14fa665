/*
 * Fragment pager base whose pages are expected to be VideoDetailJiFragment instances.
 */
package com.garvevia.tv.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garvevia.tv.fragment.VideoDetailJiFragment;

/**
 * 详情页线路分页：每页是一个 VideoDetailJiFragment。
 */
public abstract class FragmentPagerAdapterCompat extends FragmentPagerAdapter {

    public FragmentPagerAdapterCompat(FragmentManager fm) {
        super(fm);
    }

    /**
     * getFragment casts the result of getItem, so it throws ClassCastException if a subclass
     * returns another fragment type.
     */
    public VideoDetailJiFragment getFragment(int position) {
        return (VideoDetailJiFragment) getItem(position);
    }
}
