/*
 * Horizontally scrolling tab strip that builds one TextView per title inside a single horizontal
 * LinearLayout and keeps the highlighted tab in step with a ViewPager. setViewPager must be called
 * first, because it registers this view as the pager's page-change listener and creates the tabs.
 * After that, taps go through onTabClick to the pager, and the pager's onPageSelected feeds back
 * into mCurrentTab, updateTabStyles and scrollToCurrentTab. The optional OnTabSelectListener hears
 * taps only, not swipes or setCurrentTab calls.
 */
package com.garvevia.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garvevia.tv.R;

/**
 * 顶部标签栏：每个标题一个 TextView，跟随 ViewPager 切换，选中的标签变色加粗放大。
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Sole child of the scroll view, holding exactly the tab TextViews in title order;
     * updateTabStyles casts every child to TextView on that basis.
     */
    private final LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    /**
     * Index of the highlighted tab, not range-checked here: a value past the last tab leaves every
     * tab unselected and skips the scroll.
     */
    private int mCurrentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to at least the strip's width, so with
        // Gravity.CENTER a few short tabs sit centred instead of packed to the left.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setGravity(Gravity.CENTER);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per title and follows the pager. Calling it again rebuilds the tabs and
     * replaces the previous pager listener.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        // Detaching from the old pager stops it from still driving this strip after a switch; on
        // the first call there is nothing to remove.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);

        // Old tabs go first so child indices match the new titles array.
        mTabsContainer.removeAllViews();
        // 12 dp converted to pixels for the screen density, for example 24 px at density 2.0, used
        // as each tab's left and right padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // The loop counter keeps changing, so each click listener captures its own final copy
            // of the index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Selection starts from the pager's current page rather than zero, so rebuilding while the
        // pager shows page 2 highlights the third tab; no scroll happens here.
        mCurrentTab = mViewPager.getCurrentItem();
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /** 选中 ViewPager 当前页对应的标签 */
    public void defaultTabSelection() {
        if (mViewPager != null) {
            setCurrentTab(mViewPager.getCurrentItem());
        }
    }

    /**
     * Highlights and scrolls first, then moves the pager only if it shows another page; the
     * pager's onPageSelected then repeats the same styling, and mListener is not told.
     */
    public void setCurrentTab(int position) {
        mCurrentTab = position;
        updateTabStyles();
        scrollToCurrentTab();
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * A tap on another page moves the pager and reports onTabSelect; a tap on the current tab, or
     * any tap while no pager is set, reports onTabReselect instead.
     */
    private void onTabClick(int position) {
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
            if (mListener != null) {
                mListener.onTabSelect(position);
            }
        } else if (mListener != null) {
            mListener.onTabReselect(position);
        }
    }

    private void updateTabStyles() {
        int selectColor = ContextCompat.getColor(getContext(), R.color.main_tab_text_selected);
        int normalColor = ContextCompat.getColor(getContext(), R.color.main_tab_text_normal);
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectColor : normalColor);
            // The selected tab grows from 15 sp to 18 sp, and fake bold thickens the stroke
            // without needing a bold typeface.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 15);
            tab.getPaint().setFakeBoldText(selected);
        }
    }

    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab != null) {
            // Centres the tab: a tab at left 600 px and 200 px wide in a 1000 px strip gives 600 -
            // (1000 - 200) / 2 = 200; the scroll view clamps targets outside its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and setCurrentItem calls alike, updating highlight and scroll but never
        // notifying mListener.
        mCurrentTab = position;
        updateTabStyles();
        scrollToCurrentTab();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
