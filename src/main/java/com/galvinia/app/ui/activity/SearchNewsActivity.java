/*
 * Searches news over the REST API and shows one of four view states: loading, a result list, an
 * empty message or a retry panel. The search field is expanded as soon as the menu is built.
 * Submitting a query runs setQuery, and collapsing the field closes the screen. The last query is
 * kept so the retry button can repeat it, and the pending request is disposed when the activity is
 * destroyed.
 */
package com.galvinia.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.ui.adapter.SearchNewsAdapter;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class SearchNewsActivity extends AppCompatActivity implements OnItemSelectedListener<NewsDTO> {

    private static final String TAG = SearchNewsActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "NerdNews - Busca";

    RecyclerView mRecyclerView;

    TextView mDummyView;
    TextView mEmptyView;
    ProgressBar mProgressBar;
    Toolbar mToolbar;
    View mRetryView;
    Button mRetryButton;

    private SearchNewsAdapter mAdapter;

    /**
     * Holds the last submitted query so the retry button can run the same search again.
     */
    private String lastQuery;
    /**
     * Only the latest request is held, and it is disposed in onDestroy.
     */
    private Disposable mSearchSubscription;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_news);

        mRecyclerView = findViewById(R.id.recycler_view);
        mDummyView = findViewById(R.id.dummy_view);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mToolbar = findViewById(R.id.toolbar);
        mRetryView = findViewById(R.id.retry_view);
        mRetryButton = findViewById(R.id.retry_button);

        setSupportActionBar(mToolbar);
        Utils.setActivityTitle(this, "");

        mAdapter = new SearchNewsAdapter();
        mAdapter.setOnItemSelectedListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, replacing the whole result list redraws rows without item
        // animations.
        mRecyclerView.setItemAnimator(null);

        mRetryButton.setOnClickListener((View v) -> {
            setQuery(lastQuery);
        });

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    /**
     * The placeholder view is hidden on the first search and the spinner is shown before any
     * result. An empty or null query skips the network call and goes straight to the empty state.
     */
    public void setQuery(String query) {
        lastQuery = query;

        AnalyticsHelper.sendEvent("NerdNews", "Search", query);

        mDummyView.setVisibility(View.GONE);
        setLoading();
        if (!TextUtils.isEmpty(query)) {
            // The request runs on the IO scheduler and results are delivered on the main thread.
            // flatMap spreads each response's data entries into single items, and toList gathers
            // them into one list, so the view gets a single update. Any error is reported to
            // Crashlytics and the retry panel is shown instead of results.
            mSearchSubscription = RestClient.getApiService().searchNews(query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(dto -> Observable.fromIterable(dto.getData()))
                    .toList()
                    .subscribe(
                            list -> {
                                setItems(list);
                            }, error -> {
                                crashlytics.recordException(error);
                                showRetry();
                            }
                    );
        } else {
            setItems(Collections.emptyList());
        }
    }

    /**
     * An empty result list shows the empty message instead of the list.
     */
    private void setItems(List<NewsDTO> items) {
        mAdapter.setItems(items);
        showListOrEmpty(items.isEmpty());
    }

    /**
     * Each state method sets all four views, so exactly one of spinner, list, empty message or
     * retry panel is visible after any call.
     */
    private void setLoading() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRetryView.setVisibility(View.GONE);
    }

    private void showListOrEmpty(boolean empty) {
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRetryView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void showRetry() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRetryView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops result and error callbacks from touching views after the activity is
        // gone.
        if (mSearchSubscription != null) mSearchSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(NewsDTO item) {
        startActivity(AppIntents.newNewsDetailsIntent(this, item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getString(R.string.label_nerd_news_search_hint));

        // The search field is expanded as soon as the menu exists, so the user can type straight
        // away.
        MenuItemCompat.expandActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView also run its default action after the search
                // starts.
                setQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing. A search runs only on submit.
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search field ends the screen, since it has no content without a
                // query.
                SearchNewsActivity.this.finish();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
