/*
 * A plain ViewPager created only from code, with a listener type that SliderLayout's
 * addOnPageChangeListener accepts.
 */
package com.galvinia.app.ui.widget.slider.Tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside SliderLayout.
 */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
