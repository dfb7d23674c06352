/*
 * Supplies the four pages of the podcast screen, each a PodcastListFragment built with filter
 * position + 1, along with their tab titles.
 */
package com.galvinia.app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvinia.app.ui.fragment.PodcastListFragment;

/**
 * The podcast tabs. Page n shows PodcastListFragment filter n + 1: not played, all, downloaded
 * and starred.
 */
public class PodcastPagerAdapter extends FragmentPagerAdapter {

    public PodcastPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Filters are 1-based, so page 0 asks for filter 1.
        return PodcastListFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "N\u00e3o ouvidos";
            case 1:
                return "Todos";
            case 2:
                return "Baixados";
            case 3:
                return "Favoritos";
        }
        // Reached only for positions outside the four pages, and getCount keeps the pager from
        // asking for those.
        return null;
    }
}
