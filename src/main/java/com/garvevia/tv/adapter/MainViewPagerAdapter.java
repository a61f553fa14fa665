/*
 * Supplies the main screen's tabs, each a HomeTabFragment built from its index, with titles from a
 * fixed three-entry array.
 */
package com.garvevia.tv.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garvevia.tv.fragment.HomeTabFragment;

/**
 * 主界面三页：频道 / 推荐 / 发现，第 i 页是 HomeTabFragment.newInstance(i)
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"频道", "推荐", "发现"};

    private final int count;

    public MainViewPagerAdapter(FragmentManager fm, int count) {
        // Only the visible page is moved to resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The count is capped at the number of titles so getPageTitle stays inside TITLES; a
        // requested count of 5 gives 3 pages.
        this.count = Math.min(count, TITLES.length);
    }

    @Override
    public Fragment getItem(int position) {
        return HomeTabFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
