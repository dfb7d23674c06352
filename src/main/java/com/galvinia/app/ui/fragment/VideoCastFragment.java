/*
 * Shows the video section: a tabbed ViewPager filled by VideoPagerAdapter, above a strip of
 * playlist cards. The playlists are requested once through RxJava, on the IO scheduler with
 * delivery on the main thread. The result is kept in mPlaylists, so a view rebuilt after returning
 * from the back stack reuses it without a new request. Tapping a card replaces fragment_content
 * with VideoPlaylistFragment on the back stack. Expanding the search menu item opens
 * SearchVideoActivity.
 */
package com.galvinia.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.VideoPlaylistDTO;
import com.galvinia.app.ui.activity.SearchVideoActivity;
import com.galvinia.app.ui.adapter.VideoPagerAdapter;
import com.galvinia.app.ui.widget.tablayout.TabColorizerPagerChangeListener;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class VideoCastFragment extends Fragment {
    private static final String TAG = VideoCastFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "VideoCast - Listagem";
    /**
     * Null until the first successful response. The field lives on the fragment, not the view, so
     * it survives onDestroyView.
     */
    private List<VideoPlaylistDTO> mPlaylists;
    /**
     * Set only on the network path and disposed in onDestroyView.
     */
    private Disposable mPlaylistSubscription;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    ViewPager mPager;
    TabLayout mTabs;
    LinearLayout mPlaylistsContainer;
    View mPlaylistsScroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getContext().getTheme().applyStyle(R.style.AppTheme, true);

        View view = inflater.inflate(R.layout.fragment_video_cast, container, false);

        mPager = view.findViewById(R.id.pager);
        mTabs = view.findViewById(R.id.tabs);
        mPlaylistsContainer = view.findViewById(R.id.playlists_container);
        mPlaylistsScroll = view.findViewById(R.id.playlists_scroll);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        VideoPagerAdapter pagerAdapter = new VideoPagerAdapter(getContext(), this.getChildFragmentManager());

        mPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays alive instead of being destroyed
        // and recreated while swiping.
        mPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mTabs.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new TabColorizerPagerChangeListener(mTabs, pagerAdapter));

        // Unselected tabs get the plain-string title, which drops any styling spans. The selected
        // tab keeps the full CharSequence, as onTabSelected also does.
        for (int i = 0; i < mTabs.getTabCount(); i++) {
            if (mTabs.getSelectedTabPosition() != i) {
                mTabs.getTabAt(i).setText(pagerAdapter.getPageTitle(i).toString());
            }
        }

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step when a tab is tapped, not only when the user swipes.
                mPager.setCurrentItem(tab.getPosition());

                tab.setText(pagerAdapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setText(pagerAdapter.getPageTitle(tab.getPosition()).toString());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (mPlaylists == null) {
            // Errors are only recorded to Crashlytics. The strip is left as inflated, and
            // mPlaylists stays null, so the next view retries.
            mPlaylistSubscription = RestClient.getApiService().getVideoPlaylists()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setupPlaylists, crashlytics::recordException);
        } else {
            // The cached list rebuilds the cards without a network call.
            getActivity().runOnUiThread(() -> {
                setupPlaylists(this.mPlaylists);
            });
        }

        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    private void setupPlaylists(List<VideoPlaylistDTO> playlists) {
        mPlaylists = playlists;

        // Clearing first keeps a repeated call from duplicating the cards.
        mPlaylistsContainer.removeAllViews();

        for (final VideoPlaylistDTO playlist : mPlaylists) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist, mPlaylistsContainer, false);
            TextView title = view.findViewById(R.id.highlight_playlist_title);
            final ImageView image = view.findViewById(R.id.highlight_playlist_image);

            title.setText(playlist.getTitle());

            Glide.with(getContext())
                    .asBitmap()
                    .load(playlist.getImage())
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Glide may deliver the bitmap after the fragment has detached;
                            // getContext is then null, and the image is skipped.
                            if (getContext() == null) return;

                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            // The radius is in pixels, so the rounding looks smaller on denser
                            // screens.
                            circularBitmapDrawable.setCornerRadius(5);
                            image.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            mPlaylistsContainer.addView(view);

            // Logs an analytics event carrying the playlist title, then opens that playlist. Back
            // returns here, where the cached list rebuilds the strip.
            view.setOnClickListener(view1 -> {
                AnalyticsHelper.sendEvent("VideoCast", "PlaylistVisit", playlist.getTitle());

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, VideoPlaylistFragment.newInstance(playlist))
                        .addToBackStack(null)
                        .commit();
            });
        }

        // With an empty list, the whole strip is hidden rather than shown blank.
        mPlaylistsScroll.setVisibility(mPlaylists.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // A late response would fill views that are gone; mPlaylists stays null, so the next view
        // asks again.
        if (mPlaylistSubscription != null) mPlaylistSubscription.dispose();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.setActivityTitle(getActivity(), getString(R.string.label_videos));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_video_cast, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Search happens in its own activity. Returning false stops the action view from
                // expanding here.
                startActivity(new Intent(getActivity(), SearchVideoActivity.class));
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false blocks collapse; the item never expands because the expand
                // handler also returns false.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
}
