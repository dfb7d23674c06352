/*
 * Builds one VideoListFragment page per VideoProduct value, in the enum's declaration order. Each
 * page's title and colour come from the same value, so position n always refers to values()[n].
 */
package com.galvinia.app.ui.adapter;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvinia.app.http.dtos.VideoProduct;
import com.galvinia.app.ui.fragment.VideoListFragment;

/**
 * One page per VideoProduct, titled with the product's coloured name.
 */
public class VideoPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;

    public VideoPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index straight into values(); the pager keeps them below getCount, so this
        // stays in range.
        return VideoListFragment.newInstance(VideoProduct.values()[position]);
    }

    @Override
    public int getCount() {
        return VideoProduct.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return VideoProduct.values()[position].getDisplayName(mContext);
    }

    @ColorInt
    public int getPageColor(int position) {
        // Resolves the product's colour resource to a packed ARGB int through the context and its
        // theme.
        return ContextCompat.getColor(mContext, VideoProduct.values()[position].getColorRes());
    }
}
