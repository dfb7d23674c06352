/*
 * Lists one VideoProduct's videos in pages fetched from the REST service. onViewCreated builds the
 * FastAdapter once, with video items followed by a footer adapter that holds a spinner row while a
 * later page loads. It also wires the endless scroll listener, whose onLoadMore calls loadPage.
 * Each request replaces the previous subscription, appends its videos on the main thread and
 * switches the visible state among list, empty, spinner and retry views. Adapters and listener are
 * fields kept across view recreation, so onViewCreated either shows the kept items or reloads.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.http.dtos.VideoProduct;
import com.galvinia.app.ui.adapter.viewholder.ProgressLoaderItem;
import com.galvinia.app.ui.adapter.viewholder.VideoItem;
import com.galvinia.app.ui.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.galvinia.app.utils.AppIntents;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

/**
 * Page of VideoCastFragment: one product's videos, a page more on scrolling to the end.
 */
public class VideoListFragment extends Fragment {

    private static final String KEY_PRODUCT = "product";

    RecyclerView mRecyclerView;
    View mProgressBar;
    View mEmptyView;
    View mRetryView;

    private VideoProduct mProduct;
    private FastAdapter<IItem> mAdapter;
    private ItemAdapter<VideoItem> itemAdapter;
    private ItemAdapter<ProgressLoaderItem> footerAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private Disposable mVideosSubscription;
    /**
     * Obtained when the fragment is constructed and used only to record failed requests.
     */
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static VideoListFragment newInstance(VideoProduct product) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance must be used to create this fragment, since the product is read from its
        // arguments.
        mProduct = (VideoProduct) getArguments().getSerializable(KEY_PRODUCT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRetryView = view.findViewById(R.id.retry_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each view brings a new RecyclerView, so the layout manager, adapter and scroll listener
        // are set on every call.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Items and page count outlive the view, like the news pages.
        if (mAdapter == null) {
            itemAdapter = new ItemAdapter<>();
            footerAdapter = new ItemAdapter<>();
            // Video items come first and the footer after them, so the spinner row always sits at
            // the end.
            mAdapter = FastAdapter.with(Arrays.asList(itemAdapter, footerAdapter));
            mAdapter.withOnClickListener((v, adapter, item, position) -> {
                // Footer rows also reach this listener, but only video rows open details.
                if (item instanceof VideoItem) {
                    startActivity(AppIntents.newVideoDetailsIntent(getContext(), ((VideoItem) item).video));
                    return true;
                }
                return false;
            });

            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(footerAdapter) {
                @Override
                public void onLoadMore(int currentPage) {
                    loadPage(currentPage);
                }
            };
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        view.findViewById(R.id.retry_button).setOnClickListener(v -> reload());

        // A page cut off when the view went away is asked for again.
        if (itemAdapter.getAdapterItemCount() == 0) {
            reload();
        } else {
            showState(mRecyclerView);
        }
    }

    private void reload() {
        // Clears earlier pages, so a reload starts from an empty list.
        itemAdapter.clear();
        showState(mProgressBar);
        // loadPage is reached only through the listener's onLoadMore, so fetching page 1 relies on
        // the listener after this reset.
        mEndlessRecyclerOnScrollListener.resetPageCount(1);
    }

    private void loadPage(int page) {
        // Page 1 already has the full-screen spinner from reload, so only later pages get the
        // footer row.
        if (page != 1) {
            // Deferred with post, because RecyclerView rejects adapter changes made while it is
            // scrolling or computing layout.
            mRecyclerView.post(() -> {
                footerAdapter.clear();
                footerAdapter.add(new ProgressLoaderItem());
            });
        }

        // Disposes any request still running, so only the latest page's results reach the
        // adapters.
        safeRemoveSubscription();
        mVideosSubscription = RestClient.getApiService().getVideos(page, mProduct)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    footerAdapter.clear();
                    for (VideoDTO video : response.getData()) {
                        itemAdapter.add(new VideoItem(video));
                    }
                    // The empty view appears only when no page has added anything; a short later
                    // page keeps the list visible.
                    showState(itemAdapter.getAdapterItemCount() == 0 ? mEmptyView : mRecyclerView);
                }, error -> {
                    footerAdapter.clear();
                    crashlytics.recordException(error);
                    // A failure on any page swaps the whole list for the retry view, while the
                    // items loaded so far stay in itemAdapter.
                    showState(mRetryView);
                });
    }

    /**
     * Shows one of list, empty text, spinner and retry view.
     */
    private void showState(View shown) {
        // Exactly one of the four views is visible afterwards; passing a view outside this set
        // hides all four.
        for (View state : new View[]{mRecyclerView, mEmptyView, mProgressBar, mRetryView}) {
            state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
        }
    }

    private void safeRemoveSubscription() {
        if (mVideosSubscription != null && !mVideosSubscription.isDisposed()) {
            mVideosSubscription.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the request so its callbacks do not touch a destroyed view. A first page cut off
        // this way is fetched again by onViewCreated, because itemAdapter is still empty.
        safeRemoveSubscription();
    }
}
