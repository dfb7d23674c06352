/*
 * Supplies four tabs of news lists, one NewsListFragment per NewsFormat, and all of them share the
 * category filter given at construction. setSubCategory stores a subcategory and calls
 * notifyDataSetChanged. That makes the pager call getItemPosition for each live fragment, and this
 * hook pushes the subcategory into the fragment while keeping it in place.
 */
package com.galvinia.app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvinia.app.http.dtos.NewsFormat;
import com.galvinia.app.http.dtos.NewsSubCategoryDTO;
import com.galvinia.app.ui.fragment.NewsListFragment;

public class NewsPagerAdapter extends FragmentPagerAdapter {

    private final String mCategoryFilter;
    private NewsSubCategoryDTO mSubCategory;

    public NewsPagerAdapter(FragmentManager fragmentManager, String categoryFilter) {
        super(fragmentManager);
        mCategoryFilter = categoryFilter;
    }

    public void setSubCategory(NewsSubCategoryDTO subCategory) {
        mSubCategory = subCategory;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The page index picks the NewsFormat constant by declaration order, so page 0 maps to
        // NewsFormat.values()[0].
        return NewsListFragment.newInstance(NewsFormat.values()[position], mCategoryFilter);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof NewsListFragment) {
            ((NewsListFragment) object).onSubCategoryChecked(true, mSubCategory);
        }
        // The default answer keeps the fragment where it is, so it is updated rather than
        // recreated.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Todos";
            case 1:
                return "Not\u00edcias";
            case 2:
                return "Reviews";
            case 3:
                return "Especiais";
        }
        return null;
    }
}
