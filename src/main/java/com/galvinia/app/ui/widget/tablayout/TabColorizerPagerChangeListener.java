/*
 * Keeps the tab indicator colour in step with the pager by asking VideoPagerAdapter for the page's
 * colour on every selection.
 */
package com.galvinia.app.ui.widget.tablayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvinia.app.ui.adapter.VideoPagerAdapter;

/**
 * Paints the tab indicator in the colour of the selected page.
 */
public class TabColorizerPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final TabLayout mTabLayout;
    private final VideoPagerAdapter mAdapter;

    public TabColorizerPagerChangeListener(TabLayout tabLayout, VideoPagerAdapter adapter) {
        mTabLayout = tabLayout;
        mAdapter = adapter;
        // Colours the indicator at once. With no tab selected getSelectedTabPosition returns -1,
        // so the colour of page 0 is used.
        onPageSelected(Math.max(0, tabLayout.getSelectedTabPosition()));
    }

    @Override
    public void onPageSelected(int position) {
        mTabLayout.setSelectedTabIndicatorColor(mAdapter.getPageColor(position));
    }
}
