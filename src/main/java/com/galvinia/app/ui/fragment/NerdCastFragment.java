/*
 * Shows the NerdCast landing screen: a tabbed pager of podcast lists, a row of saved playlists
 * read from the local database, and an ad above them, with menu actions for filtering, search, the
 * player queue and switching the list view type. The playlist list is loaded once and cached in
 * mPlaylists, so a rebuilt view reuses it instead of querying again. The ad view is created in
 * onViewCreated, paused and resumed with the fragment, and destroyed in onDestroy. While resumed,
 * the fragment listens to the app's playlist manager so the queue button appears or disappears as
 * playback items change.
 */
package com.galvinia.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.solnevel.playcast.MediaItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.PlaylistEntity;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.ui.activity.GuestSelectionActivity;
import com.galvinia.app.ui.activity.NerdCastFilterActivity;
import com.galvinia.app.ui.activity.PlayerQueueActivity;
import com.galvinia.app.ui.activity.PodcastThemeSelectionActivity;
import com.galvinia.app.ui.activity.SearchPodcastActivity;
import com.galvinia.app.ui.adapter.PodcastPagerAdapter;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class NerdCastFragment extends Fragment implements PlaylistListener<MediaItem> {
  private static final String TAG = NerdCastFragment.class.getSimpleName();
  private static final String SCREEN_NAME = "NerdCast - Listagem";

  /**
   * Request code that onActivityResult checks to recognise the result of NerdCastFilterActivity.
   */
  private static final int PICK_FILTERS_REQUEST = 1;

  /**
   * Cache of the loaded playlists; null until the first query delivers, and kept across view
   * rebuilds because the fragment instance survives on the back stack.
   */
  private List<PlaylistEntity> mPlaylists;

  /**
   * Subscription to the database query, kept so onDestroyView can cancel a query still running
   * when the view goes away.
   */
  private Disposable mPlaylistSubscription;

  private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

  ViewPager mPager;
  TabLayout mTabs;
  LinearLayout mPlaylistsContainer;
  View mPlaylistsScroll;
  FrameLayout mFrameSuper;

  PublisherAdView mSuperAdView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getContext().getTheme().applyStyle(R.style.AppTheme_NerdCast, true);

    View view = inflater.inflate(R.layout.fragment_nerdcast, container, false);
    mPager = view.findViewById(R.id.pager);
    mTabs = view.findViewById(R.id.tabs);
    mPlaylistsContainer = view.findViewById(R.id.playlists_container);
    mPlaylistsScroll = view.findViewById(R.id.playlists_scroll);
    mFrameSuper = view.findViewById(R.id.frame_super);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    PodcastPagerAdapter pagerAdapter = new PodcastPagerAdapter(getChildFragmentManager());
    mPager.setAdapter(pagerAdapter);

    // Limit equals the page count, so every tab's page stays alive instead of being rebuilt when
    // swiped away.
    mPager.setOffscreenPageLimit(pagerAdapter.getCount());
    mTabs.setupWithViewPager(mPager);

    // tentar carregar as playlists salvas
    if (mPlaylists == null) {
      // Reads all saved playlists, newest id first, collects them into one list and delivers it on
      // the main thread, because setupPlaylists touches views; any query error is reported to
      // Crashlytics and the row stays unset.
      mPlaylistSubscription = DataManager.getData()
        .select(PlaylistEntity.class)
        .orderBy(PlaylistEntity.ID.desc())
        .get()
        .observable()
        .toList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          this::setupPlaylists,
          crashlytics::recordException
        );
    }
    else {
      // Cached list from an earlier view, e.g. after returning from a playlist screen via the back
      // stack.
      setupPlaylists(mPlaylists);
    }

    setupSuperAd();
    AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
  }

  private void setupSuperAd() {
    // A rebuilt view gets a new ad view; the one of the earlier view is released first.
    if (mSuperAdView != null) {
      mSuperAdView.destroy();
    }
    mSuperAdView = new PublisherAdView(requireContext());
    // Either of these two sizes may be served into the frame.
    mSuperAdView.setAdSizes(new AdSize(375, 120), new AdSize(320, 100));
    mSuperAdView.setAdUnitId(getString(R.string.smart_banner_ad_unit_id_super));

    PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

    mFrameSuper.addView(mSuperAdView);
    mSuperAdView.loadAd(adRequestBuilder.build());
    mSuperAdView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // On a failed load the ad is hidden and the playlists container is made visible.
        mSuperAdView.setVisibility(View.GONE);
        mPlaylistsContainer.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancelling here keeps a late query result from calling setupPlaylists on views that no
    // longer exist.
    if (mPlaylistSubscription != null && ! mPlaylistSubscription.isDisposed()) {
      mPlaylistSubscription.dispose();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Relies on onViewCreated having created the ad view, which happens before the fragment
    // resumes.
    mSuperAdView.resume();
    Utils.setActivityTitle(getActivity(), Utils.fromHtml(getString(R.string.label_nerd_cast)));
    // Registered only while resumed and removed in onPause, so the menu is invalidated only while
    // this screen is in front.
    GalviNiaApplication.getPlaylistManager().registerPlaylistListener(this);
  }

  @Override
  public void onDestroy() {
    if (mSuperAdView != null) {
      mSuperAdView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    mSuperAdView.pause();
    super.onPause();
    GalviNiaApplication.getPlaylistManager().unRegisterPlaylistListener(this);
  }

  /**
   * Monta as views das playlists no container.
   *
   * O container das playlists só aparece depois que todas as playlists estiverem carregadas.
   */
  private void setupPlaylists(List<PlaylistEntity> playlists) {

    mPlaylists = playlists;
    // Clearing first keeps a rebuilt or repeated call from showing each playlist twice.
    mPlaylistsContainer.removeAllViews();
    for (final PlaylistEntity playlist : mPlaylists) {

      // inflar a view
      View playlistPreview = LayoutInflater.from(getContext())
        .inflate(R.layout.item_playlist, mPlaylistsContainer, false);

      TextView titleView = playlistPreview.findViewById(R.id.highlight_playlist_title);
      ImageView imageView = playlistPreview.findViewById(R.id.highlight_playlist_image);

      // inserir infos
      titleView.setText(playlist.getTitle());
      Glide.with(getContext())
        .asBitmap()
        .load(playlist.getImageLarge())
        .placeholder(R.drawable.placeholder)
        .dontAnimate()
        .centerCrop()
        .into(new BitmapImageViewTarget(imageView) {
          @Override
          protected void setResource(Bitmap resource) {
            // The image can arrive after the fragment has been detached; with no context, the
            // bitmap is dropped and the placeholder stays.
            if (getContext() == null) {
              return;
            }
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
            // Radius is in pixels, so the corners are rounded by 5 px whatever the screen density.
            circularBitmapDrawable.setCornerRadius(5);
            imageView.setImageDrawable(circularBitmapDrawable);
          }
        });

      mPlaylistsContainer.addView(playlistPreview);

      playlistPreview.setOnClickListener(view -> {
        AnalyticsHelper.sendEvent(
          "NerdCast",
          "PlaylistVisit",
          playlist.getTitle()
        );
        // The playlist screen replaces the whole content area and is put on the back stack, so
        // Back returns here and onViewCreated runs again with the cached list.
        getActivity().getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fragment_content, PodcastPlaylistFragment.newInstance(playlist))
          .addToBackStack(null)
          .commit();
      });

    }

    // With zero playlists the whole scroll row is hidden rather than shown empty.
    mPlaylistsScroll.setVisibility(mPlaylists.isEmpty() ? View.GONE : View.VISIBLE);

  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_nerdcast, menu);

    // player queue button visibility
    final MenuItem queueButton = menu.findItem(R.id.action_player_queue);
    // Shown only when the playlist manager holds at least one item; onPrepareOptionsMenu repeats
    // this check on every menu refresh.
    queueButton.setVisible(GalviNiaApplication.getPlaylistManager().getItemCount() != 0);

    // view type button title
    final MenuItem changeViewTypeButton = menu.findItem(R.id.action_change_view_type);
    // The title names the type a tap will switch to: in LIST mode it offers the image view,
    // otherwise the list view.
    changeViewTypeButton.setTitle(
      getPodcastListViewType() == AppPreferences.PODCAST_VIEW_TYPE.LIST ?
        R.string.label_view_with_image : R.string.label_view_with_list
    );

    // init search listener
    MenuItem searchMenuItem = menu.findItem(R.id.action_search);
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Intent searchIntent = new Intent(getActivity(), SearchPodcastActivity.class);
        startActivity(searchIntent);
        // Returning false keeps the search action from expanding in place; the search happens in
        // SearchPodcastActivity instead.
        return false;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return false;
      }
    });

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    final MenuItem queueButton = menu.findItem(R.id.action_player_queue);
    queueButton.setVisible(GalviNiaApplication.getPlaylistManager().getItemCount() != 0);
    super.onPrepareOptionsMenu(menu);
  }

  private AppPreferences.PODCAST_VIEW_TYPE getPodcastListViewType() {
    // IMAGES is the type used when no choice has been saved yet.
    return GalviNiaApplication.getAppPreferences().getPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case R.id.action_filter:
        startActivityForResult(new Intent(getContext(), NerdCastFilterActivity.class), PICK_FILTERS_REQUEST);
        return true;

      case R.id.action_player_queue:
        startActivity(new Intent(getContext(), PlayerQueueActivity.class));
        return true;

      case R.id.action_change_view_type:
        if (getPodcastListViewType() == AppPreferences.PODCAST_VIEW_TYPE.LIST) {
          GalviNiaApplication.getAppPreferences().setPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES);
          // Rebuilding the menu lets onCreateOptionsMenu set the toggle's title for the new type.
          getActivity().invalidateOptionsMenu();
        }
        else {
          GalviNiaApplication.getAppPreferences().setPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.LIST);
          getActivity().invalidateOptionsMenu();
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);

    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PICK_FILTERS_REQUEST && resultCode == Activity.RESULT_OK) {
      GuestDTO selectedGuest = data.getParcelableExtra(GuestSelectionActivity.EXTRA_GUEST_SELECTED_RESULT);
      PodcastThemeDTO selectedTheme = data.getParcelableExtra(PodcastThemeSelectionActivity.EXTRA_THEME_SELECTED_RESULT);

      // The filter screen may return a guest, a theme, or both; if it returns neither, nothing is
      // opened and this screen stays.
      if (selectedGuest != null || selectedTheme != null) {
        Fragment fragment = FilteredPodcastListFragment.newInstance(selectedGuest, selectedTheme);
        getActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_content, fragment)
          .addToBackStack(null)
          .commit();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
    // A change in the current item can change the queue size, so the menu is rebuilt to re-check
    // the queue button.
    getActivity().invalidateOptionsMenu();
    return false;
  }

  @Override public boolean onPlaybackStateChanged(PlaybackState playbackState) {
    return false;
  }
}
