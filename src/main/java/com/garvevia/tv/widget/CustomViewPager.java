/*
 * A plain ViewPager subclass with the two standard constructors, one for code and one for XML
 * inflation, and no added behaviour.
 */
package com.garvevia.tv.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 主界面的页面容器
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
