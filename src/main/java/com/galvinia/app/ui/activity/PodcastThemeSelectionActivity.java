/*
 * Lets the user pick one podcast theme from a list passed in the launching intent, and returns the
 * choice to the caller as an activity result. The caller must supply a non-empty theme list and
 * may supply a current theme, which is highlighted by matching display names. Tapping a theme
 * finishes the screen at once with RESULT_OK.
 */
package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.ui.adapter.PodcastThemeAdapter;
import com.galvinia.app.ui.fragment.OnItemSelectedListener;
import com.galvinia.app.ui.widget.recyclerview.itemdecoration.RecyclerViewSimpleDivider;
import com.galvinia.app.utils.AnalyticsHelper;

import java.util.ArrayList;

public class PodcastThemeSelectionActivity extends AppCompatActivity implements OnItemSelectedListener<PodcastThemeDTO> {

    /**
     * Intent keys shared with callers: the current theme and list come in, and the chosen theme
     * goes out under the result key.
     */
    public static final String EXTRA_THEME_SELECTED = "extra_theme_selected";
    public static final String EXTRA_THEME_SELECTED_RESULT = "extra_theme_selected_result";
    public static final String EXTRA_THEME_LIST = "extra_theme_list";

    private static final String TAG = PodcastThemeSelectionActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "NerdCast - Filtros por Tema";

    Toolbar mToolbar;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_theme_selection);

        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewSimpleDivider(this, R.drawable.divider_riffle_green_padding_left));

        PodcastThemeAdapter adapter = new PodcastThemeAdapter();
        adapter.setOnItemSelectedListener(this);
        mRecyclerView.setAdapter(adapter);

        // Missing extras or a null or empty theme list throw at once, so the screen never shows an
        // empty picker.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalStateException("Can't start " + TAG + " with null extras");
        }

        ArrayList<PodcastThemeDTO> themeList = extras.getParcelableArrayList(EXTRA_THEME_LIST);
        if (themeList == null || themeList.isEmpty()) {
            throw new IllegalStateException("Can't start " + TAG + " with a non valid theme list");
        }

        PodcastThemeDTO themeSelected = extras.getParcelable(EXTRA_THEME_SELECTED);

        adapter.setItems(themeList);
        if (themeSelected != null) {
            int position = -1;
            // The loop does not stop at the first hit, so if two themes share a display name the
            // later index is highlighted. With no match, position stays -1 and nothing is
            // selected.
            for (int i = 0; i < themeList.size(); i++) {
                if (themeList.get(i).getVerboseName().equals(themeSelected.getVerboseName())) {
                    position = i;
                }
            }

            if (position >= 0) {
                adapter.setSelectedPosition(position);
            }
        }

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(PodcastThemeDTO theme) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_THEME_SELECTED_RESULT, theme);
        setResult(RESULT_OK, intent);
        finish();
    }
}
