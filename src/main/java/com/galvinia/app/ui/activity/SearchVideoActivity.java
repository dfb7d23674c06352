package com.galvinia.app.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.ui.adapter.viewholder.VideoItem;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches videos through the remote API, like SearchNewsActivity does for news.
 */
public class SearchVideoActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "VideoCast - Busca";

    RecyclerView mRecyclerView;
    View mDummyView;
    View mEmptyView;
    View mProgressBar;
    View mRetryView;

    private final ItemAdapter<VideoItem> mItemAdapter = new ItemAdapter<>();
    private String lastQuery;
    private Disposable mSearchSubscription;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);

        mRecyclerView = findViewById(R.id.recycler_view);
        mDummyView = findViewById(R.id.dummy_view);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mRetryView = findViewById(R.id.retry_view);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        Utils.setActivityTitle(this, "");

        FastAdapter<VideoItem> adapter = FastAdapter.with(mItemAdapter);
        adapter.withOnClickListener((v, a, item, position) -> {
            startActivity(AppIntents.newVideoDetailsIntent(this, item.video));
            return true;
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        findViewById(R.id.retry_button).setOnClickListener(v -> setQuery(lastQuery));

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    public void setQuery(String query) {
        lastQuery = query;
        AnalyticsHelper.sendEvent("VideoCast", "Search", query);

        mDummyView.setVisibility(View.GONE);
        showState(mProgressBar);
        if (mSearchSubscription != null) mSearchSubscription.dispose();
        mSearchSubscription = RestClient.getApiService().searchVideos(query)
                .subscribeOn(Schedulers.io())
                .flatMap(dto -> Observable.fromIterable(dto.getData()))
                .map(VideoItem::new)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mItemAdapter.set(items);
                    showState(items.isEmpty() ? mEmptyView : mRecyclerView);
                }, error -> {
                    crashlytics.recordException(error);
                    showState(mRetryView);
                });
    }

    private void showState(View shown) {
        for (View state : new View[]{mRecyclerView, mEmptyView, mProgressBar, mRetryView}) {
            state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSearchSubscription != null) mSearchSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.label_videos_search_hint));

        searchItem.expandActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Collapsing the search field closes the screen.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
