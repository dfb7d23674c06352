/*
 * Shows one endlessly scrolling list of news for a format and category, with ad rows mixed in,
 * swipe to refresh, and separate loading, retry and empty views. onViewCreated builds the adapters
 * and scroll listener once per fragment instance. The listener calls onLoadMore with a page
 * number, which fetches that page, wraps the news in rows, adds ads and appends them. loadData
 * clears the rows and resets the page count, while the show methods switch which view is visible.
 * The two header callbacks either open a category screen or change the filter and reload.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.NewsCategoryDTO;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.NewsFormat;
import com.galvinia.app.http.dtos.NewsSubCategoryDTO;
import com.galvinia.app.ui.adapter.viewholder.AdItem;
import com.galvinia.app.ui.adapter.viewholder.NewsHeaderItem;
import com.galvinia.app.ui.adapter.viewholder.NewsItem;
import com.galvinia.app.ui.adapter.viewholder.ProgressLoaderItem;
import com.galvinia.app.ui.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsHeaderItem.OnNewsHeaderAdapterEvent {

    private static final String TAG = NewsListFragment.class.getSimpleName();

    /**
     * Both values are read in onCreate, which expects the arguments set by newInstance.
     */
    private static final String KEY_NEWS_FORMAT = "filter_type";
    private static final String KEY_FILTER_CATEGORY = "FILTER_CATEGORY";

    RecyclerView mRecyclerView;
    View mRetryView;
    Button mRetryButton;
    View mEmptyView;
    SwipeRefreshLayout mSwipeLayout;
    ProgressBar mProgressBar;

    /**
     * Rows come from two adapters joined in this order: news and ads in itemAdapter, then the
     * progress footer in footerAdapter, which keeps the loader at the end.
     */
    private FastAdapter mAdapter;

    private ItemAdapter<IItem> itemAdapter;
    private ItemAdapter<ProgressLoaderItem> footerAdapter;

    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    private NewsFormat mNewsFormat;
    /**
     * Category from the arguments, restored when a subcategory with id 0 is checked;
     * mFilterCategory is the one sent with each page request.
     */
    private String mDefaultFilterCategory;
    private String mFilterCategory;

    private Disposable mNewsSubscription;

    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static NewsListFragment newInstance(NewsFormat filterType, String category) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_NEWS_FORMAT, filterType);
        args.putString(KEY_FILTER_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is not checked for null here, so the fragment must be created through
        // newInstance.
        this.mNewsFormat = (NewsFormat) getArguments().getSerializable(KEY_NEWS_FORMAT);
        this.mDefaultFilterCategory = getArguments().getString(KEY_FILTER_CATEGORY);

        this.mFilterCategory = mDefaultFilterCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getContext().getTheme().applyStyle(R.style.AppTheme_NerdNews, true);


        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRetryView = view.findViewById(R.id.retry_view);
        mRetryButton = view.findViewById(R.id.retry_button);
        mEmptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mProgressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Built only for the first view; a recreated view gets the same adapters, rows and
        // listener, so loaded pages survive.
        if (mAdapter == null) {
            footerAdapter = new ItemAdapter<>();
            itemAdapter = new ItemAdapter<>();
            mAdapter = FastAdapter.with(Arrays.asList(itemAdapter, footerAdapter));

            mAdapter.withOnClickListener((v, adapter, item, position) -> {

                // Only news rows open details; ad and loader rows report the click as not handled.
                if (item instanceof NewsItem) {
                    startActivity(AppIntents.newNewsDetailsIntent(getContext(), ((NewsItem) item).news));
                    return true;
                }

                return false;
            });

            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(footerAdapter) {
                @Override
                public void onLoadMore(int currentPage) {


                    // Page 1 uses the full-screen progress from showLoading, so the footer spinner
                    // is only for later pages; posting delays the adapter change until after the
                    // current scroll callback.
                    if (currentPage != 1) {
                        mRecyclerView.post(() -> {
                            footerAdapter.clear();
                            footerAdapter.add(new ProgressLoaderItem());
                        });
                    }

                    // The page's news is wrapped as rows and gathered into one list before the
                    // adapter is touched.
                    mNewsSubscription = getDataObservable(currentPage)
                            .flatMap(Observable::fromIterable)
                            .map(NewsItem::new)
                            .toList()
                            .subscribe(news -> {
                                // The footer spinner is removed on success as well as on failure.
                                footerAdapter.clear();

                                // An empty page adds nothing; an empty first page shows the empty
                                // view in place of the spinner.
                                if (news.isEmpty()) {
                                    showListOrEmpty(itemAdapter.getAdapterItemCount() == 0);
                                    return;
                                }

                                // An ad follows every sixth news item across all pages
                                List<IItem> itemsWithAds = new ArrayList<>();
                                // Counts news from earlier pages, taking ten per page. Page 3
                                // starts at 20, so its fourth item makes 24 and adds the ad with
                                // index (24 - 1) / 6 = 3; page 1's sixth item gives index 0, so
                                // indexes run 0, 1, 2 in order.
                                int itemCount = ((currentPage * 10) - 10);
                                for (int i = 0; i < news.size(); i++) {

                                    itemsWithAds.add(news.get(i));
                                    itemCount++;

                                    if (itemCount % 6 == 0) {
                                        itemsWithAds.add(new AdItem("NerdNewsList", (itemCount - 1) / 6));
                                    }
                                }

                                itemAdapter.add(itemsWithAds);

                                showListOrEmpty(false);
                            }, error -> {
                                // On failure the retry view replaces the list, even when earlier
                                // pages are already shown.
                                footerAdapter.clear();
                                crashlytics.recordException(error);
                                showRetry();
                            });
                }
            };
        }

        mRecyclerView.setAdapter(mAdapter);
        // Added to each new RecyclerView, since the listener object outlives the view.
        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        mRecyclerView.setHasFixedSize(true);

        mSwipeLayout.setColorSchemeResources(R.color.nerdnews, R.color.colorPrimary, R.color.colorSecondary, R.color.colorPrimaryDark);
        mSwipeLayout.setOnRefreshListener(this);

        // The subscription is null only before the first load. A recreated view shows the items
        // kept from before; with none kept (the view went while the first page was loading) the
        // first page loads again.
        if (mNewsSubscription == null || itemAdapter.getAdapterItemCount() == 0) {
            loadData(true);
        } else {
            showListOrEmpty(false);
        }

        // Retry starts again from page 1 with the full-screen progress.
        mRetryButton.setOnClickListener(v -> loadData(true));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops an in-flight page request when the view goes.
        safeRemoveSubscriptions();
    }

    /**
     * Requests one page for the format's query, the page number and the current filter, flattens
     * the response data into single items and gathers them into one list. The request runs on the
     * io scheduler and results arrive on the main thread, so subscribers can update views
     * directly.
     */
    private Observable<List<NewsDTO>> getDataObservable(int pageCount) {
        return RestClient.getApiService()
                .getNewsPage(mNewsFormat.getQuery(), pageCount, mFilterCategory)
                .flatMap(newsExtractDto -> Observable.fromIterable(newsExtractDto.getData()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .toObservable();
    }


    /**
     * Requests nothing itself: it clears the rows and resets the listener's page count to 1,
     * leaving the next fetch to the listener's onLoadMore. With showProgress false the swipe
     * indicator is the only sign of loading.
     */
    private void loadData(boolean showProgress) {

        // Allow dropping old requests back ground thread
        safeRemoveSubscriptions();

        // Clear list
        itemAdapter.clear();

        // Reset scroll listener
        mEndlessRecyclerOnScrollListener.resetPageCount(1);

        if (showProgress) {
            showLoading();
        }
    }

    /**
     * Only the progress bar shows, and swipe refresh is turned off so it cannot start a second
     * load meanwhile.
     */
    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRetryView.setVisibility(View.GONE);
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setRefreshing(false);
    }

    private void showRetry() {

        // Returns early when the views were never bound, as before onCreateView.
        if (mProgressBar == null) return;

        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRetryView.setVisibility(View.VISIBLE);
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * The list stays visible in both cases; emptyData only adds the empty view, and refresh is
     * turned back on.
     */
    private void showListOrEmpty(boolean emptyData) {

        if (mProgressBar == null) return;

        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(emptyData ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRetryView.setVisibility(View.GONE);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Skips the full-screen progress because the swipe indicator already shows.
        loadData(false);
    }

    private void safeRemoveSubscriptions() {

        if (mNewsSubscription != null && !mNewsSubscription.isDisposed()) {
            mNewsSubscription.dispose();
        }
    }


    @Override
    public void onCategorySelected(NewsCategoryDTO category) {
        AnalyticsHelper.sendEvent("NerdNews", "FilterCategory", category.getName());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, NerdNewsFragment.newInstance(category.getId(), category.getName(), category.getSlug()))
                .addToBackStack(null).commit();
    }

    @Override
    public void onSubCategoryChecked(boolean isChecked, NewsSubCategoryDTO category) {
        AnalyticsHelper.sendEvent("NerdNews", "FilterCategory", category.getName());
        // Id 0 restores the default category; any other id filters by the subcategory's name, not
        // its id or slug.
        mFilterCategory = category.getId() == 0 ? mDefaultFilterCategory : category.getName();

        // The full-screen progress comes first, then onRefresh clears the rows and resets to page
        // 1 without showing it again.
        showLoading();
        onRefresh();
    }
}
