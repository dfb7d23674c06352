/*
 * Main screen that keeps one top-level section at a time in R.id.fragment_content, switched from
 * the navigation drawer, and pushes podcast detail screens above it. onCreate starts the download
 * service and ties a live query of pending downloads to a toolbar item and popup. It then opens
 * podcast details from an incoming intent or, on a fresh start, shows the news section and starts
 * podcast sync and refresh. onNewIntent repeats the details handling while the activity is
 * running. A back stack listener keeps the banner ad visible only over podcast details.
 */
package com.galvinia.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.solnevel.playcast.Playcast;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.fragment.NerdCastFragment;
import com.galvinia.app.ui.fragment.NerdNewsFragment;
import com.galvinia.app.ui.fragment.NerdStoreFragment;
import com.galvinia.app.ui.fragment.OnRestoreAppBarListener;
import com.galvinia.app.ui.fragment.PodcastDetailsFragment;
import com.galvinia.app.ui.fragment.PodcastListFragment;
import com.galvinia.app.ui.fragment.PushNotificationSettingsFragment;
import com.galvinia.app.ui.fragment.SettingsFragment;
import com.galvinia.app.ui.fragment.VideoCastFragment;
import com.galvinia.app.ui.widget.DownloadsPopup;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.EmptyMultiplePermissionsListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, PodcastListFragment.OnPodcastListFragmentEvent, OnRestoreAppBarListener {


    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tag shared by all five top-level section fragments placed by the show*Fragment methods.
     */
    private static final String TAG_TOP_LEVEL_FRAGMENT = "TOP_LEVEL_FRAGMENT";
    /**
     * Intent action that, with a Podcast parcelable under EXTRA_PODCAST, opens that podcast's
     * details.
     */
    public static final String ACTION_SHOW_PODCAST_DETAILS = "show_podcast_details";
    public static final String EXTRA_PODCAST = "extra_podcast";

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    Toolbar mToolbar;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    AppBarLayout mAppbar;
    AdView mAdView;
    DownloadsPopup mDownloadsPopup;
    private Disposable mDownloadsSubscription;
    /**
     * Remembers whether the downloads item should show, because the query can emit before
     * onCreateOptionsMenu has created the item.
     */
    private boolean mMenuActionDownloadsVisible;
    private MenuItem mMenuActionDownloads;
    /**
     * Set once the ad fails to load, so the back stack listener does not show an empty ad view
     * again.
     */
    private boolean mAdViewFailed;

    /**
     * Here the activity already has content, so details opened by ACTION_SHOW_PODCAST_DETAILS go
     * on the back stack and Back returns to that content.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (ACTION_SHOW_PODCAST_DETAILS.equals(action)) {
            handleShowPodcastDetailsIntent(intent, true);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            handleBrowsableShowPodcastDetailsIntent(intent);
        }
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mAppbar = findViewById(R.id.appbar);
        mAdView = findViewById(R.id.adView);

        setSupportActionBar(mToolbar);

        GalviNiaApplication.getDownloadManager().startService();
        PodcastUtils.resumeDownloads(this);
        // Run before the options menu exists; the visibility flag carries the first result over to
        // onCreateOptionsMenu.
        setupDownloadCenter();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.action_drawer_open,
                R.string.action_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Syncs the drawer toggle icon with whether the drawer is open or closed.
        toggle.syncState();

        mNavigationView.setNavigationItemSelectedListener(this);
        Utils.spanMenuItemsHtmlTitle(mNavigationView.getMenu());

        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_SHOW_PODCAST_DETAILS.equals(action)) {
            // Details opened from a launch intent are the first screen, so there is nothing to go
            // back to and they are not added to the back stack.
            handleShowPodcastDetailsIntent(intent, false);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            handleBrowsableShowPodcastDetailsIntent(intent);
        } else {
            // Only on a fresh start: after a recreate, the fragment manager restores the shown
            // fragment, and replacing it here would discard that state.
            if (savedInstanceState == null) {
                resumeQueue();
                crashlytics.log("Showing nerdnews fragment");
                showNerdNewsFragment();
                crashlytics.log("Syncing local podcasts");
                PodcastHandler.syncLocalPodcasts();
                crashlytics.log("Refreshing podcasts");
                // The callback runs the download-status refresh and then the playlist refresh, in
                // that order.
                PodcastHandler.refreshPodcasts(() -> {
                    PodcastHandler.refreshPodcastsDownloadStatus();
                    crashlytics.log("Refreshing Playlists");
                    PodcastHandler.refreshPlaylists();
                    return null;
                });
            }
            // Runs on a recreate that is not a deep link; a new start restores the stored queue
            // (loadQueue) instead.
            if (savedInstanceState != null) restorePlayback();
        }
        // Shows the ad only while podcast details are on top and no load has failed. The app bar
        // is expanded without animation after each back stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof PodcastDetailsFragment && !mAdViewFailed) {
                mAdView.setVisibility(View.VISIBLE);
            } else {
                mAdView.setVisibility(View.GONE);
            }
            mAppbar.setExpanded(true, false);
        });


        // Ads loading
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(int errorCode) {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                    mAdViewFailed = true;
                }
            }
        });
    }

    /**
     * Loads the stored playback queue only when every requested storage permission is granted; the
     * string is the rationale shown to the user.
     */
    private void resumeQueue() {
        PodcastUtils.checkPodcastStoragePermission(this, new EmptyMultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    GalviNiaApplication.loadQueue();
                }
            }
        }, "O acesso ao armazenamento é necessário para a reprodução de podcasts baixados");
    }

    /**
     * Handles deep links that carry an "id" query parameter. A missing URI or id returns without
     * action, and a host other than "nerdcast" finishes the activity.
     */
    private void handleBrowsableShowPodcastDetailsIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) return;
        String podcastId = data.getQueryParameter("id");
        if (podcastId == null) return;
        if ("nerdcast".equals(data.getHost())) {
            try {
                // Parses the id and loads the podcast synchronously on this thread. A non-numeric
                // id such as "abc" throws NumberFormatException, which is recorded below.
                Podcast podcast = DataManager.getData().findByKey(Podcast.class, Integer.valueOf(podcastId)).blockingGet();
                // Over content already shown, the details go on the back stack.
                handleShowPodcastDetailsIntent(AppIntents.newPodcastDetailsIntent(this, podcast),
                        getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null);
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        } else {
            finish();
        }

    }

    /**
     * Returns early when details are already on top, so a repeated intent does not stack a second
     * copy. It also returns when the intent carries no podcast.
     */
    private void handleShowPodcastDetailsIntent(Intent intent, boolean addToBackStack) {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof PodcastDetailsFragment) {
            return;
        }
        Podcast podcast = intent.getParcelableExtra(EXTRA_PODCAST);
        if (podcast == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, PodcastDetailsFragment.newInstance(podcast));
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // The title is set to the NerdCast label, because podcast details belong to that section.
        Utils.setActivityTitle(this, Utils.fromHtml(getString(R.string.label_nerd_cast)));
    }


    /**
     * Queries podcasts that are queued for download but not yet completed. Each emitted result is
     * collected into a list on the io scheduler and handed to the main thread. The popup also
     * registers with the download manager for progress updates.
     */
    private void setupDownloadCenter() {
        mDownloadsPopup = new DownloadsPopup(this);
        GalviNiaApplication.getDownloadManager().addUpdaterListener(mDownloadsPopup);


        mDownloadsSubscription = DataManager.getData().select(Podcast.class)
                .where(Podcast.DOWNLOAD_QUEUED.eq(true)).and(Podcast.DOWNLOAD_COMPLETED.eq(false))
                .get().observableResult().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(result -> result.observable().toList().toObservable())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(podcasts -> {
                mMenuActionDownloadsVisible = !podcasts.isEmpty();
                // The item is null until onCreateOptionsMenu runs; the stored flag is applied
                // there instead.
                if (mMenuActionDownloads != null) {
                    mMenuActionDownloads.setVisible(mMenuActionDownloadsVisible);
                }
                // An empty list dismisses the popup, so it never stays open with no downloads in
                // it.
                if(podcasts.isEmpty()) {
                    mDownloadsPopup.dismiss();
                }
                else {
                    mDownloadsPopup.setItems(podcasts);
                }
            }, crashlytics::recordException);

    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so a new top-level
     * section starts from an empty stack.
     */
    private void clearFragmentStack() {
        mAdView.setVisibility(View.GONE);
        mAppbar.setExpanded(true, false);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * This method and the four below share one pattern: clear the stack, then replace the content
     * with a fade and without a back stack entry. Back from a top-level section therefore leaves
     * the activity.
     */
    private void showNerdNewsFragment() {
        clearFragmentStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_content, new NerdNewsFragment(), TAG_TOP_LEVEL_FRAGMENT)
                .commit();
    }

    private void showNerdCastFragment() {
        clearFragmentStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_content, new NerdCastFragment(), TAG_TOP_LEVEL_FRAGMENT)
                .commit();
    }

    private void showNerdStoreFragment() {
        clearFragmentStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_content, new NerdStoreFragment(), TAG_TOP_LEVEL_FRAGMENT)
                .commit();
    }

    private void showVideoCastFragment() {
        clearFragmentStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_content, new VideoCastFragment(), TAG_TOP_LEVEL_FRAGMENT)
                .commit();
    }

    private void showSettingsFragment() {
        clearFragmentStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_content, new SettingsFragment(), TAG_TOP_LEVEL_FRAGMENT)
                .commit();
    }

    /**
     * Resumes the last played media after a recreate. It does nothing if no playlist manager
     * exists or no podcast matches the stored id, and exceptions are recorded instead of thrown.
     */
    private void restorePlayback() {
        PlaylistManager manager = Playcast.INSTANCE.getPlaylistManager();
        if (manager == null) return;
        try {
            Long currentMediaId = manager.getLastMediaPlayedId();
            Podcast mediaById = DataManager.getData().findByKey(Podcast.class, currentMediaId).blockingGet();
            if (mediaById != null) {
                PlaylistExtensionKt.playPauseMedia(manager, mediaById, true);
            }
        } catch (Exception e) {
            crashlytics.recordException(e);
        }
    }

    /**
     * Mirrors onCreate: the downloads query is disposed, the popup listener removed and the
     * download service stopped.
     */
    @Override protected void onDestroy() {
        mDownloadsSubscription.dispose();
        GalviNiaApplication.getDownloadManager().removeUpdaterListener(mDownloadsPopup);
        GalviNiaApplication.getDownloadManager().stopService();
        super.onDestroy();
    }

    /**
     * Any id not in the switch only closes the drawer. Returning true leaves the tapped item shown
     * as checked.
     */
    @Override public boolean onNavigationItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        item.setChecked(true);
        switch (menuItemId) {
        case R.id.nav_action_nerdnews:
            showNerdNewsFragment();
            break;
        case R.id.nav_action_nerdstore:
            showNerdStoreFragment();
            break;
        case R.id.nav_action_nerdcast:
            showNerdCastFragment();
            break;
        case R.id.nav_action_videocast:
            showVideoCastFragment();
            break;
        case R.id.nav_action_settings:
            showSettingsFragment();
            break;
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Caches the downloads item so the query subscriber can toggle it later, and applies the
     * visibility already computed.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenuActionDownloads = menu.findItem(R.id.action_downloads);
        mMenuActionDownloads.setVisible(mMenuActionDownloadsVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The view can be null, for example when the item sits in the overflow menu; the popup is
        // then anchored to the toolbar.
        View downloadIcon = findViewById(R.id.action_downloads);
        int itemId = item.getItemId();
        if (itemId == R.id.action_downloads) {
            mDownloadsPopup.showAsDropDown(downloadIcon != null ? downloadIcon : mToolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes an open drawer and only navigates when the drawer is closed.
     */
    @Override public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the push notification settings for whichever preference triggered this; it goes on the
     * back stack so Back returns to the settings.
     */
    @Override public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, new PushNotificationSettingsFragment())
                .addToBackStack(null).commit();
        return true;
    }

    @Override public void showPodcastDetailsFragment(Podcast podcast) {
        // commitAllowingStateLoss avoids an exception when this runs after state is saved, but the
        // transaction can be lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, PodcastDetailsFragment.newInstance(podcast)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Expands with animation, unlike the instant expand used on back stack changes and stack
     * clears.
     */
    @Override public void onRestoreAppBar() {
        mAppbar.setExpanded(true, true);
    }

}
