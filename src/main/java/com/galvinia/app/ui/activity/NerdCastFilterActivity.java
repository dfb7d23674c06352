package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.PodcastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a guest and a theme filter, each picked in its selection screen from the lists the API
 * serves. Applying returns both (either may be null) under the selection screens' result keys;
 * clearing returns neither.
 */
public class NerdCastFilterActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "NerdCast - Filtros";
    private static final int PICK_GUEST_REQUEST = 1;
    private static final int PICK_THEME_REQUEST = 2;

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    TextView mGuestFilter;
    TextView mThemeFilter;
    ProgressBar mProgressBar;

    private GuestDTO mGuest;
    private PodcastThemeDTO mTheme;

    private Disposable mRequestSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nerdcast_filter);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGuestFilter = findViewById(R.id.guest_filter);
        mThemeFilter = findViewById(R.id.theme_filter);
        mProgressBar = findViewById(R.id.progress_bar);
        Button applyButton = findViewById(R.id.apply_button);
        Button clearButton = findViewById(R.id.clear_button);

        // The current filters arrive under the keys AppIntents.newNerdCastFilterIntent uses.
        mGuest = getIntent().getParcelableExtra("extra_guest");
        mTheme = getIntent().getParcelableExtra("extra_theme");

        mGuestFilter.setOnClickListener(v -> pickGuest());
        mThemeFilter.setOnClickListener(v -> pickTheme());
        applyButton.setOnClickListener(v -> finishWithFilters(mGuest, mTheme));
        clearButton.setOnClickListener(v -> finishWithFilters(null, null));

        showFilters();
        AnalyticsHelper.sendScreenView(this, SCREEN_NAME);
    }

    private void pickGuest() {
        load(RestClient.getApiService().getGuests(), guests -> startActivityForResult(
                AppIntents.newGuestSelectionIntent(this, new ArrayList<>(guests), mGuest), PICK_GUEST_REQUEST),
                this::pickGuest);
    }

    private void pickTheme() {
        load(RestClient.getApiService().getPodcastThemes(), themes -> startActivityForResult(
                AppIntents.newPodcastThemeSelectionIntent(this, new ArrayList<>(themes), mTheme), PICK_THEME_REQUEST),
                this::pickTheme);
    }

    /**
     * Fetches a list and hands it on when it has entries. A failed request offers a retry.
     */
    private <T> void load(Observable<List<T>> request, Consumer<List<T>> onLoaded, PodcastUtils.TryAgainCallback retry) {
        if (mRequestSubscription != null) {
            mRequestSubscription.dispose();
        }
        mProgressBar.setVisibility(View.VISIBLE);

        mRequestSubscription = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mProgressBar.setVisibility(View.GONE);
                    if (list.isEmpty()) {
                        Toast.makeText(this, R.string.podcast_filter_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        onLoaded.accept(list);
                    }
                }, throwable -> {
                    crashlytics.recordException(throwable);
                    mProgressBar.setVisibility(View.GONE);
                    PodcastUtils.showNetworkUnavailableDialog(this, retry);
                });
    }

    private void showFilters() {
        String any = getString(R.string.podcast_filter_any);
        mGuestFilter.setText(getString(R.string.podcast_filter_guest, mGuest == null ? any : mGuest.getName()));
        mThemeFilter.setText(getString(R.string.podcast_filter_theme, mTheme == null ? any : mTheme.getVerboseName()));
    }

    private void finishWithFilters(GuestDTO guest, PodcastThemeDTO theme) {
        Intent result = new Intent()
                .putExtra(GuestSelectionActivity.EXTRA_GUEST_SELECTED_RESULT, guest)
                .putExtra(PodcastThemeSelectionActivity.EXTRA_THEME_SELECTED_RESULT, theme);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_GUEST_REQUEST) {
            mGuest = data.getParcelableExtra(GuestSelectionActivity.EXTRA_GUEST_SELECTED_RESULT);
        } else if (requestCode == PICK_THEME_REQUEST) {
            mTheme = data.getParcelableExtra(PodcastThemeSelectionActivity.EXTRA_THEME_SELECTED_RESULT);
        }
        showFilters();
    }

    @Override
    protected void onDestroy() {
        if (mRequestSubscription != null) {
            mRequestSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
