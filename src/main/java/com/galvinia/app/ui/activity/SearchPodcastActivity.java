/*
 * Searches podcasts stored in the local database and shows either the matching list, an empty
 * message or a spinner. Once the menu is built, the search field is expanded. Submitting a query
 * runs setQuery, which builds a case-insensitive LIKE condition over three columns and sends the
 * results to the adapter. Collapsing the field closes the screen.
 */
package com.galvinia.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.adapter.SearchPodcastAdapter;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

import io.requery.query.Condition;

import java.util.Collections;
import java.util.List;

public class SearchPodcastActivity extends AppCompatActivity implements OnItemSelectedListener<Podcast> {

    private static final String TAG = SearchPodcastActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "NerdCast - Busca";

    RecyclerView mRecyclerView;
    TextView mDummyView;
    TextView mEmptyView;
    ProgressBar mProgressBar;
    Toolbar mToolbar;

    private SearchPodcastAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_podcast);

        mRecyclerView = findViewById(R.id.recycler_view);
        mDummyView = findViewById(R.id.dummy_view);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        Utils.setActivityTitle(this, "");

        mAdapter = new SearchPodcastAdapter();
        mAdapter.setOnItemSelectedListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, each new result list replaces the old one without item
        // animations.
        mRecyclerView.setItemAnimator(null);

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    /**
     * The placeholder view is hidden and the spinner is shown first. An empty or null query skips
     * the database and shows the empty state.
     */
    public void setQuery(String query) {
        AnalyticsHelper.sendEvent("NerdCast", "Search", query);

        mDummyView.setVisibility(View.GONE);
        setLoading();
        if (!TextUtils.isEmpty(query)) {
            // Both the query and the columns are lowercased, so matching ignores case. For example
            // "Abc" becomes "%abc%" and matches any row containing "abc" in any case. Characters %
            // and _ in the query act as LIKE wildcards.
            String like = "%" + query.toLowerCase() + "%";

            // A row matches if the podcast title, the episode or the product name contains the
            // text.
            Condition<?, ?> whereCondition = Podcast.PODCAST_TITLE.lower().like(like)
                    .or(Podcast.EPISODE.lower().like(like))
                    .or(Podcast.PRODUCT_NAME.lower().like(like));

            // The query result is streamed and gathered into one list, so the adapter and views
            // update once per search.
            DataManager.getData().select(Podcast.class).where(whereCondition).get()
                    .observable()
                    .toList()
                    .subscribe(list -> { setItems(list); });
        } else {
            setItems(Collections.emptyList());
        }
    }

    private void setItems(List<Podcast> items) {
        mAdapter.setItems(items);
        showListOrEmpty(items.isEmpty());
    }

    private void setLoading() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches hide the spinner. They differ only in whether the list or the empty message is
     * shown.
     */
    private void showListOrEmpty(boolean empty) {
        if (empty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(Podcast item) {
        startActivity(AppIntents.newPodcastDetailsIntent(this, item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getString(R.string.label_nerd_cast_search_hint));

        // The search field opens immediately, so the screen starts ready for input.
        MenuItemCompat.expandActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView also run its default submit action.
                setQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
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
                // Collapsing the search field closes the screen instead of leaving an empty search
                // page.
                SearchPodcastActivity.this.finish();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
