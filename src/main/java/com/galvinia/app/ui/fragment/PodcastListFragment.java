/*
 * Fragment that lists podcasts matching one of four filters chosen when it is created, and loads
 * them page by page through an endless scroll listener. Each page load reruns the filtered query
 * with a limit of ten times the current page and replaces the whole list, so the list grows by
 * re-reading rather than appending. setPodcasts builds the rows on screen and inserts ad rows only
 * when the view-type preference is IMAGES; onChanged rebuilds them whenever that preference
 * changes. The adapter, scroll listener and paging state outlive the view, so a recreated view
 * reuses loaded rows instead of querying again, while the query subscription and listeners are
 * released in onDestroyView.
 */
package com.galvinia.app.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.ui.adapter.PodcastItemAdapter;
import com.galvinia.app.ui.adapter.viewholder.AdItem;
import com.galvinia.app.ui.adapter.viewholder.PodcastItem;
import com.galvinia.app.ui.adapter.viewholder.ProgressLoaderItem;
import com.galvinia.app.ui.widget.PodcastOptionsDialog;
import com.galvinia.app.ui.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.requery.query.Limit;
import io.requery.query.Selection;
import io.requery.reactivex.ReactiveResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.orange_box.storebox.listeners.OnPreferenceValueChangedListener;

public class PodcastListFragment extends Fragment implements OnItemSelectedListener<Podcast>, OnPreferenceValueChangedListener<AppPreferences.PODCAST_VIEW_TYPE>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filter codes passed through newInstance; getFilterSelection maps each one to a where clause
     * and throws IllegalStateException for any other value.
     */
    private static final int ARG_NOT_PLAYED = 1;
    private static final int ARG_ALL = 2;
    private static final int ARG_DOWNLOADED = 3;
    private static final int ARG_STARRED = 4;
    private static final String EXTRA_FILTER_TYPE = "filter_type";

    private static final String TAG = PodcastListFragment.class.getSimpleName();
    /**
     * Receives errors from failed page loads so they are recorded rather than thrown.
     */
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private PodcastItemAdapter mItemAdapter;

    private int mFilterType;

    private OnPodcastListFragmentEvent mListener;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;
    View mEmptyView;
    ProgressBar mProgressBar;

    /**
     * Created together with mAdapter and kept across view recreation; its current page decides how
     * many rows getDataObservable asks for.
     */
    protected EndlessRecyclerOnScrollListener mEndlessScrollListener;

    private LinearLayoutManager mLayoutManager;

    /**
     * Stays null until the first onViewCreated; later views of the same fragment instance reuse
     * it, which is how onViewCreated tells a first creation from a recreation.
     */
    private FastAdapter mAdapter;

    /**
     * The running page query; only one is kept, and it is disposed before each new load and when
     * the view is destroyed.
     */
    private Disposable mChangesSubscription;

    /**
     * Set by onChanged from the view-type preference and read by setPodcasts on every rebuild.
     */
    private boolean showAds;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OnPodcastListFragmentEvent; otherwise attaching
            // fails with a ClassCastException that names the missing interface.
            mListener = (OnPodcastListFragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnPodcastListFragmentEvent.class.getSimpleName());
        }
    }

    public static PodcastListFragment newInstance(int filterType) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_FILTER_TYPE, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Falls back to ARG_ALL when there are no arguments or no filter key, so
            // getFilterSelection has a valid case for fragments made without newInstance.
            mFilterType = getArguments().getInt(EXTRA_FILTER_TYPE, PodcastListFragment.ARG_ALL);
        } else {
            mFilterType = PodcastListFragment.ARG_ALL;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applied before inflating so the inflated views pick up the style's attributes.
        getContext().getTheme().applyStyle(R.style.AppTheme_NerdCast, true);
        View view = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // True only when this call creates the adapter, which later decides between a fresh load
        // and keeping the existing rows.
        boolean dataChanged = false;
        if (mAdapter == null) {
            dataChanged = true;

            ItemAdapter footerAdapter = new ItemAdapter();

            mItemAdapter = new PodcastItemAdapter(GalviNiaApplication.getPlaylistManager());

            // Podcast and ad rows come first, and the footer adapter after them holds only the
            // progress loader while a page loads.
            mAdapter = FastAdapter.with(Arrays.asList(mItemAdapter, footerAdapter));
            mAdapter.withEventHook(new ClickEventHook<IItem>() {
                @Override
                public void onClick(View v, int position, FastAdapter<IItem> fastAdapter, IItem item) {
                    if (item instanceof PodcastItem) {
                        // Tapping the play/pause button toggles playback of that podcast without
                        // opening its details; ad rows are ignored.
                        PlaylistExtensionKt.playPauseMedia(GalviNiaApplication.getPlaylistManager(), ((PodcastItem) item).podcast, false);
                    }
                }

                @Override
                public View onBind(RecyclerView.ViewHolder viewHolder) {
                    return viewHolder.itemView.findViewById(R.id.podcast_player_play_pause);
                }
            }).withEventHook(new ClickEventHook<IItem>() {
                @Override
                public void onClick(View v, int pos, FastAdapter<IItem> fastAdapter, IItem item) {
                    // perform your event/action on that item
                    if (item instanceof PodcastItem) {
                        // The position is the item's index within mItemAdapter, which counts ad
                        // rows too; the option callbacks walk that same index space and skip rows
                        // that are not podcasts.
                        onShowMoreOptions(mItemAdapter.getAdapterPosition(item), ((PodcastItem) item).podcast);
                    }
                }

                @Override
                public View onBind(RecyclerView.ViewHolder viewHolder) {
                    // return the views on which you want to bind this event
                    return viewHolder.itemView.findViewById(R.id.podcast_more_options);
                }
            }).withOnClickListener((View v, IAdapter adapter, IItem item, int position) -> {
                if (item instanceof PodcastItem) {
                    startActivity(AppIntents.newPodcastDetailsIntent(getContext(), ((PodcastItem) item).podcast));
                }
                // Returns true for every row, ad rows included, so the click counts as handled.
                return true;
            });

            mEndlessScrollListener = new EndlessRecyclerOnScrollListener(footerAdapter) {
                @Override
                public void onLoadMore(final int currentPage) {
                    // The footer change is posted so it runs after the current scroll callback
                    // instead of changing the adapter while the RecyclerView is dispatching it.
                    mRecyclerView.post(() -> {
                        // When item is last clear adapter and add loading view
                        footerAdapter.clear();
                        footerAdapter.add(new ProgressLoaderItem());
                    });

                    // Only the newest page query may deliver results; an older one still running
                    // could otherwise overwrite the list with fewer rows.
                    safeRemoveSubscriptions();

                    // The query returns every row up to the current page's limit, so its result
                    // replaces the list; for example page 3 reads the first 30 podcasts.
                    mChangesSubscription = getDataObservable()
                            .subscribe((list) -> {
                                footerAdapter.clear();
                                // Wraps each podcast in a PodcastItem; this conversion runs
                                // synchronously on the main thread, where the query result was
                                // delivered.
                                Observable.fromIterable(list)
                                        .map(PodcastItem::new)
                                        .toList()
                                        .subscribe((list1) -> {
                                            setPodcasts(list1);
                                            setLoading(false);
                                        });

                            }, (e) -> {
                                // On failure the loader row is removed and the error recorded; the
                                // list keeps the rows it showed before.
                                footerAdapter.clear();
                                crashlytics.recordException(e);
                                setLoading(false);
                            });
                }
            };
        }

        mRecyclerView.setAdapter(mAdapter);
        // Each view has a new RecyclerView, so the kept scroll listener is attached again here.
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipChildren(false);

        // Lets the download manager send updates to the item adapter; removed again in
        // onDestroyView.
        GalviNiaApplication.getDownloadManager().addUpdaterListener(mItemAdapter);

        mSwipeLayout.setColorSchemeResources(R.color.nerdcast, R.color.colorPrimary,
                R.color.colorSecondary, R.color.colorPrimaryDark);
        mRecyclerView.setItemAnimator(null);

        mSwipeLayout.setOnRefreshListener(this);

        if (mChangesSubscription == null && dataChanged) {
            // Perform the initial load only when no subscription exists yet and
            // the adapter has just been created
            loadData();
        } else {
            // On a recreated view the rows are still in the adapter, so paging is reset to the
            // page already reached and the loading indicators are hidden without a new query.
            mEndlessScrollListener.resetPageCount(mEndlessScrollListener.getCurrentPage());
            setLoading(false);
        }

        // We need to watch for the recyclerViewType changes
        GalviNiaApplication.getAppPreferences().registerPodcastListViewTypeListener(this);
        // Applies the stored view type at once, defaulting to IMAGES, so ad rows match the
        // preference before any change is reported.
        onChanged(GalviNiaApplication.getAppPreferences().getPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES));
    }

    /**
     * Restarts the list from the first page: cancels any running query, empties the podcast rows
     * and sets the scroll listener's page count back to 1.
     */
    protected void loadData() {
        safeRemoveSubscriptions();

        mItemAdapter.clear();
        mEndlessScrollListener.resetPageCount(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onViewCreated; mAdapter and the scroll listener stay so
        // a later view can reuse them.
        GalviNiaApplication.getDownloadManager().removeUpdaterListener(mItemAdapter);

        safeRemoveSubscriptions();

        GalviNiaApplication.getAppPreferences().unregisterPodcastListViewTypeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        mItemAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mItemAdapter.onResume();
    }

    /**
     * Retrieves a query that filters the podcasts based on the specific filter type
     *
     * @return The query to run for the selected filter type
     */
    private Limit<ReactiveResult<Podcast>> getFilterSelection() {
        Selection<ReactiveResult<Podcast>> query = DataManager.getData().select(Podcast.class);

        switch (mFilterType) {
            case ARG_NOT_PLAYED:
                query.where(Podcast.PLAYED.eq(false));
                break;
            case ARG_ALL:
                // Matches every stored podcast that has an ID, which keeps all rows.
                query.where(Podcast.PODCAST_ID.notNull());
                break;
            case ARG_STARRED:
                query.where(Podcast.STARRED.eq(true));
                break;
            case ARG_DOWNLOADED:
                query.where(Podcast.DOWNLOAD_COMPLETED.eq(Boolean.TRUE));
                break;
            default:
                throw new IllegalStateException("Invalid Filter Type");
        }

        // Newest episodes first, so each page limit keeps the most recent ones.
        return query.orderBy(Podcast.PUBLISHED_AT.desc());
    }

    protected Observable<List<Podcast>> getDataObservable() {
        // The limit is ten rows per page reached, so page 2 gives 20; flatMap gathers the rows
        // into one list, the query runs on the IO scheduler and results arrive on the main thread.
        return getFilterSelection().limit(mEndlessScrollListener.getCurrentPage() * 10)
                .get()
                .observableResult()
                .flatMap((rx) -> rx.observable().toList().toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void onItemSelected(Podcast podcast) {
        mListener.showPodcastDetailsFragment(podcast);
    }


    /**
     * Shows the options dialog for the row at position in mItemAdapter; mark-above covers rows 0
     * to position - 1 and mark-below covers the rows after position, and both skip ad rows. The
     * dialog offers mark-above only when position > 0 and mark-below only when any row follows,
     * even if that row is an ad.
     */
    public void onShowMoreOptions(int position, Podcast podcast) {
        PodcastOptionsDialog.OnEventCallback callback = new PodcastOptionsDialog.OnEventCallback() {
            @Override
            public void setAbovePodcastsAsPlayed() {
                List<Podcast> managedPodcast = new ArrayList<>();
                for (int i = 0; i < position; i++) {
                    IItem item = mItemAdapter.getAdapterItem(i);
                    if (item instanceof PodcastItem) {
                        Podcast podcast = ((PodcastItem) item).podcast;

                        // Marks the podcast as played so it is saved to the DB
                        podcast.setPlayedDuration(podcast.getDuration());
                        podcast.setPlayed(true);

                        managedPodcast.add(podcast);
                    }
                }
                // Writes all marked podcasts in one update call; they are the same objects the
                // list items hold.
                DataManager.getData().update(managedPodcast).subscribe();
            }

            @Override
            public void setBelowPodcastsAsPlayed() {
                List<Podcast> managedPodcast = new ArrayList<>();
                // Scans to the end of mItemAdapter, so with 5 rows and position 2 only rows 3 and
                // 4 are checked.
                for (int i = position + 1; i < mItemAdapter.getAdapterItemCount(); i++) {
                    IItem item = mItemAdapter.getAdapterItem(i);
                    if (item instanceof PodcastItem) {
                        Podcast podcast = ((PodcastItem) item).podcast;

                        // Marks the podcast as played so it is saved to the DB
                        podcast.setPlayedDuration(podcast.getDuration());
                        podcast.setPlayed(true);

                        managedPodcast.add(podcast);
                    }
                }
                DataManager.getData().update(managedPodcast).subscribe();
            }
        };
        PodcastOptionsDialog optionsDialog = new PodcastOptionsDialog(
                getActivity(),
                podcast,
                callback,
                position > 0,
                position < mItemAdapter.getAdapterItemCount() - 1
        );
        optionsDialog.show();
    }

    @Override
    public void onChanged(AppPreferences.PODCAST_VIEW_TYPE newVal) {
        // Any view type other than IMAGES turns ads off.
        showAds = newVal == AppPreferences.PODCAST_VIEW_TYPE.IMAGES;

        List<PodcastItem> podcasts = new ArrayList<>();
        // Strips the current ad rows so setPodcasts can insert them again under the new setting.
        for (IItem it: mItemAdapter.getAdapterItems()) {
            if (it instanceof PodcastItem) {
                podcasts.add((PodcastItem) it);
            }
        }
        setPodcasts(podcasts);
    }

    private void safeRemoveSubscriptions() {
        // Does nothing when there is no subscription or it is already disposed.
        if (mChangesSubscription != null && !mChangesSubscription.isDisposed()) {
            mChangesSubscription.dispose();
            mChangesSubscription = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebind all list items after the configuration change
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner stops and a dialog offers a retry, which restarts the
        // spinner and calls onRefresh again, so the check repeats on every retry.
        if (!Utils.isNetworkAvailable(getContext())) {
            mSwipeLayout.setRefreshing(false);
            PodcastUtils.showNetworkUnavailableDialog(getActivity(), () -> {
                mSwipeLayout.setRefreshing(true);
                onRefresh();
            });
        } else {
            // When the refresh finishes, the list reloads from page one; the callback does nothing
            // when the fragment has no activity, and it returns null because its type expects a
            // return value.
            PodcastHandler.refreshPodcasts(() -> {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // We need the loadData to happen on the main thread
                        loadData();

                        if (mSwipeLayout != null) {
                            mSwipeLayout.setRefreshing(false);
                        }
                    });
                }
                return null;
            });
        }
    }

    /**
     * Shows the progress bar while loading or while a podcast refresh runs, and shows the empty
     * view only when neither holds and the podcast adapter has no rows. Returns early before any
     * view has been created.
     */
    private void setLoading(boolean isLoading) {
        if (mEmptyView == null) {
            return;
        }

        boolean showLoading = isLoading || PodcastHandler.isRefreshingPodcasts();

        mEmptyView.setVisibility(showLoading || mItemAdapter.getAdapterItemCount() != 0 ? View.GONE : View.VISIBLE);

        if (showLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }

        // While a refresh runs, this checks again every 1.5 seconds until it ends, so the
        // indicators clear without another load callback.
        if (PodcastHandler.isRefreshingPodcasts()) {
            // Check the loading state again while the podcasts are still refreshing
            new Handler()
                    .postDelayed(() -> setLoading(false), 1500);
        }
    }

    /**
     * Builds the rows on screen: when showAds is set, an ad row goes before the podcasts at i = 1,
     * 7, 13 and so on. Java's remainder makes (0 - 1) % 6 equal -1, so nothing precedes the first
     * podcast. For 8 podcasts the result is P0, ad 0, P1 to P6, ad 1, P7, which is ten rows.
     */
    public void setPodcasts(List<PodcastItem> podcasts) {
        List<IItem> itemsWithAds = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < podcasts.size(); i++) {
            if (showAds && (i - 1) % 6 == 0) {
                // Ads are numbered 0, 1, 2 and so on in list order.
                itemsWithAds.add(new AdItem("NerdCastList", index++));
            }
            itemsWithAds.add(podcasts.get(i));
        }
        // Replaces every row of the podcast adapter; the footer adapter is left as it is.
        mItemAdapter.setNewList(itemsWithAds);
    }

    /**
     * Host callback that onItemSelected uses to show a podcast's details.
     */
    public interface OnPodcastListFragmentEvent {
        void showPodcastDetailsFragment(Podcast podcast);
    }
}
