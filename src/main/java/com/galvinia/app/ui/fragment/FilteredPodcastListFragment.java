/*
 * Lists podcasts whose guests and themes match an optional guest and theme, newest first, in pages
 * of ten. The filters arrive through newInstance arguments, and onActivityResult replaces them
 * with the filter screen's result and then reloads. getDataObservable builds its query from the
 * current mGuest and mTheme each time it runs. While resumed, the fragment listens to the shared
 * playlist manager so the queue menu entry follows whether anything is queued.
 */
package com.galvinia.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import br.com.solnevel.playcast.MediaItem;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.ui.activity.GuestSelectionActivity;
import com.galvinia.app.ui.activity.PlayerQueueActivity;
import com.galvinia.app.ui.activity.PodcastThemeSelectionActivity;
import com.galvinia.app.ui.activity.SearchPodcastActivity;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.requery.query.Selection;
import io.requery.reactivex.ReactiveResult;

import java.util.List;

public class FilteredPodcastListFragment extends PodcastListFragment implements PlaylistListener<MediaItem> {
  public static final String EXTRA_GUEST = "extra_guest";
  public static final String EXTRA_THEME = "extra_theme";

  private static final String SCREEN_NAME = "NerdCast - Listagem filtrada";
  private static final String TAG = FilteredPodcastListFragment.class.getSimpleName();
  /**
   * Request code that onActivityResult checks to recognise the result coming back from the filter
   * screen.
   */
  private static final int PICK_FILTERS_REQUEST = 1;

  public static FilteredPodcastListFragment newInstance(GuestDTO guest, PodcastThemeDTO theme) {
    FilteredPodcastListFragment fragment = new FilteredPodcastListFragment();

    Bundle args = new Bundle();
    args.putParcelable(EXTRA_GUEST, guest);
    args.putParcelable(EXTRA_THEME, theme);
    fragment.setArguments(args);

    return fragment;
  }

  public FilteredPodcastListFragment() {
  }

  private GuestDTO mGuest;
  private PodcastThemeDTO mTheme;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Tints the overflow button while this fragment lives; onDestroy sets it back to white.
    Utils.setOverflowButtonColor(getActivity(), ContextCompat.getColor(getContext(), R.color.nerdcast));

    // Both extras may be null, and either one alone is a valid filter.
    if (getArguments() != null) {
      mGuest = getArguments().getParcelable(EXTRA_GUEST);
      mTheme = getArguments().getParcelable(EXTRA_THEME);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Utils.setOverflowButtonColor(getActivity(), ContextCompat.getColor(getContext(), R.color.white));
  }

  @Override
  public void onResume() {
    super.onResume();

    String subtitle = null;

    // With both filters the subtitle combines the theme and the guest; with one it shows that one
    // alone; with none it stays null.
    if (mGuest != null && mTheme != null) {
      subtitle = GalviNiaApplication.getApp().getString(R.string.label_media_subtitle_double, mTheme.getVerboseName(), mGuest.getName());
    } else if (mGuest != null) {
      subtitle = mGuest.getName();
    } else if (mTheme != null) {
      subtitle = mTheme.getVerboseName();
    }

    Utils.setActivityTitleAndSubtitle(getActivity(), Utils.fromHtml(getString(R.string.label_nerd_cast)), subtitle);

    // Registered here and unregistered in onPause, so playlist callbacks arrive only while the
    // fragment is resumed.
    GalviNiaApplication.getPlaylistManager().registerPlaylistListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    GalviNiaApplication.getPlaylistManager().unRegisterPlaylistListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_nerdcast, menu);

    // The queue entry shows only when the playlist manager holds at least one item.
    menu.findItem(R.id.action_player_queue).setVisible(GalviNiaApplication.getPlaylistManager().getItemCount() != 0);

    MenuItem filterMenu = menu.findItem(R.id.action_filter);

    // Counts the filters that are set, from 0 to 2, for the filter menu title.
    int filterCount = 0;

    if (mGuest != null)
      filterCount++;

    if (mTheme != null)
      filterCount++;

    SpannableString filterTitle = new SpannableString(getString(R.string.action_filter_count, String.valueOf(filterCount)));
    filterTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.nerdcast)), 0, filterTitle.length(), 0);
    filterMenu.setTitle(filterTitle);

    // The title names the other view type, the one that tapping switches to.
    menu.findItem(R.id.action_change_view_type).setTitle(getPodcastListViewType() == AppPreferences.PODCAST_VIEW_TYPE.LIST ? R.string.label_view_with_image : R.string.label_view_with_list);

    final MenuItem searchMenu = menu.findItem(R.id.action_search);
    searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        startActivity(new Intent(getActivity(), SearchPodcastActivity.class));
        // Returning false stops the search view from expanding; the tap only opens the search
        // activity.
        return false;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
      }
    });

    super.onCreateOptionsMenu(menu, inflater);
  }

  private AppPreferences.PODCAST_VIEW_TYPE getPodcastListViewType() {
    // When no view type has been saved yet, IMAGES is used.
    return GalviNiaApplication.getAppPreferences().getPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_filter:
        startActivityForResult(AppIntents.newNerdCastFilterIntent(getContext(), mTheme, mGuest), PICK_FILTERS_REQUEST);
        return true;

      case R.id.action_player_queue:
        startActivity(new Intent(getContext(), PlayerQueueActivity.class));
        return true;

      case R.id.action_change_view_type:
        if (getPodcastListViewType() == AppPreferences.PODCAST_VIEW_TYPE.LIST) {
          GalviNiaApplication.getAppPreferences().setPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES);
          // Rebuilds the menu so the view type title reflects the new preference.
          getActivity().invalidateOptionsMenu();
        } else {
          GalviNiaApplication.getAppPreferences().setPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.LIST);
          getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected Observable<List<Podcast>> getDataObservable() {
    // The limit grows with the page, so page 3 fetches the newest 30 rows from the top again, not
    // just rows 21 to 30.
    int limit = mEndlessScrollListener.getCurrentPage() * 10;

    Selection<ReactiveResult<Podcast>> filteredPodcastListQuery = DataManager.getData().select(Podcast.class);

    // "%%" matches everything when no filter is set
    String guestFilter = "%" + (mGuest == null ? "" : mGuest.getName().toLowerCase()) + "%";
    String themeFilter = "%" + (mTheme == null ? "" : mTheme.getVerboseName().toLowerCase()) + "%";

    // Both sides are lower-cased, so matching ignores case; a guest of "abc" matches any GUESTS
    // value that contains "abc".
    filteredPodcastListQuery.where(Podcast.GUESTS.lower().like(guestFilter)).and(Podcast.THEMES.lower().like(themeFilter));

    ReactiveResult<Podcast> filteredPodcastList = filteredPodcastListQuery
        .orderBy(Podcast.PUBLISHED_AT.desc()).limit(limit).get();

    // The query runs on the io scheduler and the list is delivered on the main thread.
    return filteredPodcastList.observable().toList().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PICK_FILTERS_REQUEST && resultCode == Activity.RESULT_OK) {
      // The result replaces both filters, so a filter that is missing from the result is cleared.
      mGuest = data.getParcelableExtra(GuestSelectionActivity.EXTRA_GUEST_SELECTED_RESULT);
      mTheme = data.getParcelableExtra(PodcastThemeSelectionActivity.EXTRA_THEME_SELECTED_RESULT);

      // When the result clears both filters, the fragment leaves the back stack rather than
      // showing an unfiltered list.
      if (mGuest == null && mTheme == null) {
        getActivity().getSupportFragmentManager().popBackStack();
      } else {
        getActivity().invalidateOptionsMenu();
        loadData();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onPlaylistItemChanged(MediaItem item, boolean hasNext, boolean hasPrevious) {
    // Rebuilds the menu so the queue entry's visibility follows the playlist.
    getActivity().invalidateOptionsMenu();
    return false;
  }

  @Override
  public boolean onPlaybackStateChanged(PlaybackState playbackState) {
    return false;
  }
}
