/*
 * Robolectric tests of the podcasts section. They cover the tabs filtered by played, downloaded
 * and starred state; pull to refresh online, offline and failing; the list or images view; episode
 * details and their actions; stored playlists; guest and theme filters; search; and a row's
 * options menu. Every test begins with openPodcasts, which stores controller and activity for the
 * helpers. The shown fragment is found through fragment_content, list contents are read from
 * FastAdapter items, and episodes are read and changed directly in the requery store. Started
 * activities are only recorded, so started() pops each intent to build the next screen, and
 * returnResult hands a finished screen's result back by hand.
 */
package com.galvinia.app.ui;

import static com.galvinia.app.ui.NewsSectionTest.items;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.solnevel.playcast.MediaItem;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.R;
import com.galvinia.app.TestGalviNiaApplication;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.PlaylistEntity;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.ui.activity.GuestSelectionActivity;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.NerdCastFilterActivity;
import com.galvinia.app.ui.activity.PodcastThemeSelectionActivity;
import com.galvinia.app.ui.activity.SearchPodcastActivity;
import com.galvinia.app.ui.adapter.viewholder.AdItem;
import com.galvinia.app.ui.adapter.viewholder.PodcastItem;
import com.galvinia.app.ui.fragment.CaceteDeAgulhaFragment;
import com.galvinia.app.ui.fragment.FilteredPodcastListFragment;
import com.galvinia.app.ui.fragment.NerdCastFragment;
import com.galvinia.app.ui.fragment.PodcastDetailsFragment;
import com.galvinia.app.ui.fragment.PodcastListFragment;
import com.galvinia.app.ui.fragment.PodcastPlaylistFragment;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The podcasts section from the app's start: MainActivity, its drawer, then the section's own
 * screens, against the content stub server.
 */
public class PodcastSectionTest extends AppTestCase {

    /**
     * Kept so openDetails can give the running MainActivity a new intent through newIntent instead
     * of building a second activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Filled by openPodcasts; started(), clickMenu and current() all read from it.
     */
    private MainActivity activity;

    @Test
    public void tabsListTheirEpisodesNewestFirstAndScrollingLoadsMore() {
        openPodcasts();
        RecyclerView notPlayed = list(1);
        // The not-played tab lists newest first, ten episodes on its first page.
        assertEquals(asList(1011L, 1010L, 1009L, 1008L, 1007L, 1006L, 1005L, 1004L, 1003L, 1002L), ids(notPlayed));

        // Scrolling far past the end loads the next page, which holds the eleventh episode, 1001.
        notPlayed.scrollBy(0, 100_000);
        waitUntil(() -> ids(notPlayed).size() == 11);
        assertEquals(1001L, (long) ids(notPlayed).get(10));

        // These rows are written straight to the database. The tabs must follow those writes
        // without a refresh: starred goes to tab 4, downloaded to tab 3, and played leaves tab 1.
        update(1011, podcast -> podcast.setPlayed(true));
        update(1010, podcast -> podcast.setStarred(true));
        update(1008, podcast -> podcast.setDownloadCompleted(true));
        waitUntil(() -> ids(list(4)).equals(asList(1010L)) && ids(list(3)).equals(asList(1008L))
                && !ids(list(1)).contains(1011L));
        // The played episode stays first in the "all" tab.
        assertEquals(1011L, (long) ids(list(2)).get(0));
    }

    @Test
    public void pullToRefreshFetchesChangesAndOfflineOffersARetry() {
        openPodcasts();
        PodcastListFragment all = page(2);
        String title = podcast(1009).getPodcastTitle();
        // The server now answers with a new title for 1009. The finally block puts the old one
        // back, so later tests see the usual data.
        TestGalviNiaApplication.CONTENT_SERVER.setPodcastTitle(1009, "Videogames, parte 2");
        try {
            Network network = new Network();
            network.setOnline(false);
            // With no active network, the refresh shows a dialog instead of calling the server.
            all.onRefresh();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            network.setOnline(true);
            // Back online, the dialog's positive button retries. The new title then reaches the
            // row and the spinner stops.
            answer(DialogInterface.BUTTON_POSITIVE);
            SwipeRefreshLayout swipe = all.requireView().findViewById(R.id.swipe_layout);
            waitUntil(() -> "Videogames, parte 2".equals(titleOf(list(2), 1009)) && !swipe.isRefreshing());
        } finally {
            TestGalviNiaApplication.CONTENT_SERVER.setPodcastTitle(1009, title);
        }
    }

    @Test
    public void listOrImagesViewIsRememberedAndFollowedByTheOpenLists() {
        openPodcasts();
        RecyclerView all = list(2);
        // In the images view, ad rows are mixed in among the episodes and artwork is shown.
        assertTrue(items(all).stream().anyMatch(item -> item instanceof AdItem));
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.podcast_artwork_container).getVisibility());

        clickMenu(R.id.action_change_view_type);

        // The stored view type is read with IMAGES as the fallback, so LIST here proves it was
        // actually written.
        assertEquals(AppPreferences.PODCAST_VIEW_TYPE.LIST, GalviNiaApplication.getAppPreferences()
                .getPodcastListViewType(AppPreferences.PODCAST_VIEW_TYPE.IMAGES));
        assertFalse(items(all).stream().anyMatch(item -> item instanceof AdItem));
        // Switching to the list view removes the ad rows from the list already open and hides the
        // artwork of the rows shown.
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.podcast_artwork_container).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu entry now offers the other view type.
        assertEquals("Ver com imagens", toolbar.getMenu().findItem(R.id.action_change_view_type).getTitle().toString());
    }

    @Test
    public void episodeDetailsShowTheServersDetailsAndOfferTheirActions() {
        openPodcasts();
        openDetails(1011);
        View details = current().requireView();
        // The description is filled from the server's details, so the test waits for it to be
        // shown.
        waitUntil(() -> details.findViewById(R.id.description_layout).getVisibility() == View.VISIBLE);

        assertEquals(podcast(1011).getPodcastTitle(), text(details, R.id.podcast_title));
        assertEquals("Vulcões e supervulcões: conversa com Carla Mendes, Bruno Costa.", text(details, R.id.podcast_description));
        LinearLayout guests = details.findViewById(R.id.guest_list);
        // Both guests from the server's details get their own row in the guest list.
        assertEquals(2, guests.getChildCount());
        assertEquals("Carla Mendes", text(guests.getChildAt(0), R.id.guest_name));
        assertEquals("Loja Galvinia", text(details, R.id.ad_title));
        assertEquals("Estúdio Galvinia", text(details, R.id.editor_button));

        click(details, R.id.podcast_favorite_toggle);
        // The favourite toggle writes to the database, which the test reads back.
        waitUntil(() -> podcast(1011).isStarred());

        click(details, R.id.podcast_playlist_toggle);
        // The queue toggle shows a toast with its own view, and the episode becomes the only one
        // in the queue.
        assertEquals("Adicionado à fila", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        assertEquals(asList(1011L), queue());

        click(details, R.id.send_mail_button);
        // The mail button starts a chooser; the mail intent sits in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("nerdcast@galvinia.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(details, R.id.comments_button);
        // The comments button opens the episode's own URL as the intent's data.
        assertEquals(podcast(1011).getUrl(), started().getDataString());

        clickMenu(R.id.action_share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(podcast(1011).getUrl()));
    }

    @Test
    public void aFailedPullToRefreshStopsTheSpinnerAndKeepsTheList() {
        openPodcasts();
        PodcastListFragment all = page(2);
        SwipeRefreshLayout swipe = all.requireView().findViewById(R.id.swipe_layout);
        List<Long> shown = ids(list(2));
        TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(500);
        try {
            // The spinner is set first, as a pull does, so the test can check that the failure
            // stops it.
            swipe.setRefreshing(true);
            all.onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
        } finally {
            TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(0);
        }
        // The handler's refreshing flag is cleared as well, and the rows shown before the failure
        // are kept.
        assertFalse(PodcastHandler.isRefreshingPodcasts());
        assertEquals(shown, ids(list(2)));
    }

    @Test
    public void failedDetailsOfferARetryAndTheirListsOpenEntriesInTheBrowser() {
        openPodcasts();
        TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(500);
        try {
            openDetails(1011);
            // Status 500 makes the details request fail; the finally block restores the server
            // even when the wait times out.
            waitUntil(() -> activity.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);
        } finally {
            TestGalviNiaApplication.CONTENT_SERVER.setFailureStatus(0);
        }
        click(activity.findViewById(android.R.id.content), R.id.retry_button);
        // The retry runs with the server working again; the loaded layout replaces the retry view.
        waitUntil(() -> activity.findViewById(R.id.nerd_power_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_view).getVisibility());

        click(activity.findViewById(android.R.id.content), R.id.cacete_de_agulha_button);
        assertTrue(current() instanceof CaceteDeAgulhaFragment);
        RecyclerView names = current().requireView().findViewById(R.id.recycler_view);
        View first = row(names, 0);
        // The listing's first row is itself a TextView holding a name.
        assertEquals("Ana Lima", ((TextView) first).getText().toString());
        first.performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Tapping a name opens its image in the browser.
        assertTrue(browser.getDataString().endsWith("/media/cacete-1.png"));
    }

    @Test
    public void aStoredPlaylistPlaysEachEpisodeOnceInOrderFromItsFirst() {
        openPodcasts();
        LinearLayout strip = activity.findViewById(R.id.playlists_container);
        // The highlights strip shows the two stored playlists in this order.
        assertEquals("Ciência em casa", text(strip.getChildAt(0), R.id.highlight_playlist_title));
        assertEquals("Para começar", text(strip.getChildAt(1), R.id.highlight_playlist_title));

        strip.getChildAt(0).performClick();
        idle();
        assertTrue(current() instanceof PodcastPlaylistFragment);
        RecyclerView list = current().requireView().findViewById(R.id.recycler_view);
        // The first playlist shows its four episodes newest first.
        assertEquals(asList(podcast(1011).getPodcastTitle(), podcast(1010).getPodcastTitle(),
                podcast(1002).getPodcastTitle(), podcast(1001).getPodcastTitle()), titles(list));

        click(current().requireView(), R.id.play_button);
        // The play button puts the playlist in the queue in that order and starts its first
        // episode.
        assertEquals(asList(1011L, 1010L, 1002L, 1001L), queue());
        assertEquals(1011L, GalviNiaApplication.getPlaylistManager().getCurrentItem().getId());

        // a one-episode playlist, after the queue's "clear" choice
        com.galvinia.app.utils.PodcastUtils.startPlaylist(activity, 3, asList(podcast(1003)));
        // The negative answer is the queue's "clear" choice. Only the current 1011 is kept and
        // 1003 follows it, so the queue becomes 1011, 1003 with 1003 current.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList(1011L, 1003L), queue());
        assertEquals(1003L, GalviNiaApplication.getPlaylistManager().getCurrentItem().getId());

        // "above" and "below" are the rows on screen, newest first, not the stored order
        row(list, 0).findViewById(R.id.podcast_more_options).performClick();
        // The top row has nothing above it, so its "above" entry is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.menu_set_above_played).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        row(list, 2).findViewById(R.id.podcast_more_options).performClick(); // 1010, under an ad
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_set_above_played).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Marking above 1010 marks only 1011, the row shown above it; the stored order is not
        // used.
        waitUntil(() -> podcast(1011).isPlayed());
        assertFalse(podcast(1002).isPlayed() || podcast(1001).isPlayed() || podcast(1010).isPlayed());

        // a playlist of seven shows all seven between its ad rows
        activity.onBackPressed();
        idle();
        ((LinearLayout) activity.findViewById(R.id.playlists_container)).getChildAt(1).performClick();
        idle();
        List<String> seven = titles(current().requireView().findViewById(R.id.recycler_view));
        // All seven titles of the second playlist are listed, with 1003 last.
        assertEquals(7, seven.size());
        assertEquals(podcast(1003).getPodcastTitle(), seven.get(6));
    }

    /** The episode titles of a playlist's rows, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView title = row(list, position).findViewById(R.id.podcast_title);
            if (title != null) {
                shown.add(title.getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void filteringByGuestAndThemeListsTheirEpisodesUntilCleared() {
        openPodcasts();
        clickMenu(R.id.action_filter);
        Intent filterRequest = started();
        // Robolectric only records the start, so the filter screen is built from the popped
        // request.
        NerdCastFilterActivity filter = Robolectric.buildActivity(NerdCastFilterActivity.class, filterRequest).setup().get();

        pick(filter, R.id.guest_filter, GuestSelectionActivity.class, "Bruno Costa");
        pick(filter, R.id.theme_filter, PodcastThemeSelectionActivity.class, "Ciência");
        // The guest row now shows the chosen guest behind its label.
        assertEquals("Convidado: Bruno Costa", text(filter.findViewById(android.R.id.content), R.id.guest_filter));
        click(filter.findViewById(android.R.id.content), R.id.apply_button);
        // The filter screen finishes with its choices, and the section receives them as the result
        // of the popped request.
        returnResult(filter, activity, filterRequest);

        assertTrue(current() instanceof FilteredPodcastListFragment);
        RecyclerView filtered = current().requireView().findViewById(R.id.recycler_view);
        // Only the episodes matching both the theme and the guest are listed, 1011 and 1002.
        waitUntil(() -> ids(filtered).equals(asList(1011L, 1002L)));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's subtitle names the theme, then the guest.
        assertEquals("Ciência • Bruno Costa", toolbar.getSubtitle().toString());

        clickMenu(R.id.action_filter);
        filterRequest = started();
        filter = Robolectric.buildActivity(NerdCastFilterActivity.class, filterRequest).setup().get();
        // The filter screen opens again with the theme chosen before.
        assertEquals("Tema: Ciência", text(filter.findViewById(android.R.id.content), R.id.theme_filter));
        click(filter.findViewById(android.R.id.content), R.id.clear_button);
        returnResult(filter, activity, filterRequest);
        // Clearing the filters brings back the section's main fragment.
        assertTrue(current() instanceof NerdCastFragment);
    }

    @Test
    public void searchListsTheMatchingEpisodesAndOpensTheTappedOne() {
        openPodcasts();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        // Expanding search starts SearchPodcastActivity; it is built from the popped intent.
        SearchPodcastActivity search = Robolectric.buildActivity(SearchPodcastActivity.class, started()).setup().get();
        idle();
        Toolbar searchBar = search.findViewById(R.id.toolbar);
        ((SearchView) searchBar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("café", true);
        idle();

        RecyclerView results = search.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < results.getAdapter().getItemCount(); position++) {
            titles.add(text(row(results, position), R.id.podcast_title));
        }
        // The three matches are compared as sets, so the order of the results does not matter.
        assertEquals(new HashSet<>(asList(podcast(1010).getPodcastTitle(), podcast(1007).getPodcastTitle(),
                podcast(1001).getPodcastTitle())), new HashSet<>(titles));

        row(results, titles.indexOf(podcast(1001).getPodcastTitle())).performClick();
        // Tapping a result starts MainActivity with that episode, and it opens on its details
        // fragment.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        Fragment details = shown.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(details instanceof PodcastDetailsFragment);
        assertEquals(podcast(1001).getPodcastTitle(), text(details.requireView(), R.id.podcast_title));
    }

    @Test
    public void episodeOptionsAreWrittenToTheDatabaseAndShownInTheList() {
        openPodcasts();
        RecyclerView all = list(2);

        option(all, 1010, R.id.menu_favorite);
        // Starring shows in both places: in the database and as the star icon on the row.
        waitUntil(() -> podcast(1010).isStarred()
                && row(all, position(all, 1010)).findViewById(R.id.podcast_starred).getVisibility() == View.VISIBLE);

        // Set played acts as a toggle. The first tap removes 1010 from the not-played tab, and the
        // second tap puts it back.
        option(all, 1010, R.id.menu_set_played);
        waitUntil(() -> podcast(1010).isPlayed() && !ids(list(1)).contains(1010L));
        option(all, 1010, R.id.menu_set_played);
        waitUntil(() -> !podcast(1010).isPlayed() && ids(list(1)).contains(1010L));

        // Marking below 1009 marks the rows under it, 1008 down to 1002, and leaves 1009 itself
        // unplayed.
        option(all, 1009, R.id.menu_set_below_played);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> podcast(1008).isPlayed() && podcast(1002).isPlayed());
        assertFalse(podcast(1009).isPlayed());
        option(all, 1009, R.id.menu_set_above_played);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> podcast(1011).isPlayed() && podcast(1010).isPlayed());
        // After both marks, only 1009 and 1001 remain in the not-played tab.
        waitUntil(() -> ids(list(1)).equals(asList(1009L, 1001L)));

        option(all, 1009, R.id.menu_download);
        // The download asks for storage on the permission screen; once granted, the episode is
        // downloaded and appears in tab 3.
        grantStorageOnThePermissionScreen(activity);
        waitUntil(() -> {
            // FileDownloader hands its callbacks to the main thread at intervals
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return podcast(1009).isDownloadCompleted() && ids(list(3)).equals(asList(1009L));
        });
        option(all, 1009, R.id.menu_download);
        // A second download tap on a downloaded episode asks to confirm and then removes the file.
        answer(DialogInterface.BUTTON_POSITIVE);
        grantStorageOnThePermissionScreen(activity);
        waitUntil(() -> !podcast(1009).getDownloaded() && ids(list(3)).isEmpty());

        option(all, 1009, R.id.menu_share);
        // Share starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        option(all, 1009, R.id.menu_info);
        // Info starts a screen with the episode under the "extra_podcast" extra.
        assertEquals(1009L, ((Podcast) started().getParcelableExtra("extra_podcast")).getId());
    }

    // --- the app, as a user reaches it

    /** Starts the app, lets its start-up sync finish and opens the podcasts section from the drawer. */
    private void openPodcasts() {
        controller = launch();
        activity = controller.get();
        // Start-up is over once 11 episodes and 2 playlists are stored and no podcast refresh is
        // running.
        waitUntil(() -> count(Podcast.class) == 11 && count(PlaylistEntity.class) == 2
                && !PodcastHandler.isRefreshingPodcasts());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selects the drawer entry as a tap would, then idle lets the section's fragment be added.
        drawer.getMenu().performIdentifierAction(R.id.nav_action_nerdcast, 0);
        idle();
        // the start asks for storage access (to restore the queue); only what the section starts counts below
        grantStorageOnThePermissionScreen(activity);
    }

    /**
     * The fragment now shown in the content area, whichever screen the test has reached.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The tab page showing filter 1 (not played), 2 (all), 3 (downloaded) or 4 (starred). */
    private PodcastListFragment page(int filter) {
        // Tabs are matched by their "filter_type" argument, not by position. The test fails when
        // no child page has that filter.
        for (Fragment page : current().getChildFragmentManager().getFragments()) {
            if (page.requireArguments().getInt("filter_type") == filter) {
                return (PodcastListFragment) page;
            }
        }
        throw new AssertionError("no tab " + filter);
    }

    private RecyclerView list(int filter) {
        return page(filter).requireView().findViewById(R.id.recycler_view);
    }

    /** Opens the details from the episode's row in the "all" tab; Android hands the intent to the MainActivity on top. */
    private void openDetails(long id) {
        // Tapping the row starts MainActivity; newIntent hands that intent to the running
        // activity, which opens the details.
        RecyclerView all = list(2);
        row(all, position(all, id)).performClick();
        controller.newIntent(started());
        idle();
    }

    /** Opens the row's options dialog and taps one of its entries. */
    private void option(RecyclerView list, long id, int entry) {
        // The options entry tapped is looked up in the latest dialog, so this relies on the row's
        // tap having shown a new one.
        row(list, position(list, id)).findViewById(R.id.podcast_more_options).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(entry).performClick();
        idle();
    }

    /** Opens a selection screen from the filter screen, taps the named entry and hands its result back. */
    private static void pick(NerdCastFilterActivity filter, int row, Class<? extends Activity> screen, String name) {
        click(filter.findViewById(android.R.id.content), row);
        waitUntil(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent request = shadowOf(filter).getNextStartedActivity();
        Activity selection = Robolectric.buildActivity(screen, request).setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        // The loop has no bound: it searches from the top until a row's first text equals the
        // name.
        for (int position = 0; ; position++) {
            View item = row(list, position);
            if (name.equals(firstText(item))) {
                item.performClick();
                break;
            }
        }
        returnResult(selection, filter, request);
    }

    /** What Android does when a started-for-result activity finishes: its result goes to the caller. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        ShadowActivity shadow = shadowOf(finished);
        // The selection screen must have finished itself; its result code and intent are then
        // delivered to the caller for the matching request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Taps a button of the alert on screen. */
    private static void answer(int button) {
        // The latest dialog must be an AlertDialog that is still showing; the button is then
        // tapped and idle lets its action run.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(button).performClick();
        idle();
    }

    private void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private Intent started() {
        // Pops the next intent the activity started and fails when none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    // --- reading the screen

    /** Lays the list out with the row at the position in view and returns that row. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only takes effect at the next layout. Measuring and laying out at the
        // list's current size makes the row at that position get a view holder.
        idle();
        list.scrollToPosition(position);
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The episodes a list shows, in order. */
    private static List<Long> ids(RecyclerView list) {
        // Only PodcastItem rows count, so ads and other rows are left out of the ids.
        List<Long> ids = new ArrayList<>();
        for (Object item : items(list)) {
            if (item instanceof PodcastItem) {
                ids.add(((PodcastItem) item).podcast.getId());
            }
        }
        return ids;
    }

    /**
     * Positions count every adapter item, ads included, so they can be passed straight to row().
     */
    private static int position(RecyclerView list, long id) {
        List<Object> items = items(list);
        for (int position = 0; position < items.size(); position++) {
            if (items.get(position) instanceof PodcastItem && ((PodcastItem) items.get(position)).podcast.getId() == id) {
                return position;
            }
        }
        throw new AssertionError("episode " + id + " not listed");
    }

    private static String titleOf(RecyclerView list, long id) {
        return text(row(list, position(list, id)), R.id.podcast_title);
    }

    private static String text(View root, int id) {
        // Trimmed, since shown texts can carry surrounding whitespace.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * Depth-first: a TextView gives its text, and a group gives the first non-empty text among its
     * children. It returns null when none is found.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    // --- the stored data

    private static List<Long> queue() {
        List<Long> ids = new ArrayList<>();
        for (MediaItem item : GalviNiaApplication.getPlaylistManager().getMediaItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static Podcast podcast(long id) {
        return DataManager.getData().findByKey(Podcast.class, id).blockingGet();
    }

    /**
     * The whole entity is read, changed and written back, and the write is awaited.
     */
    private static void update(long id, java.util.function.Consumer<Podcast> change) {
        Podcast podcast = podcast(id);
        change.accept(podcast);
        DataManager.getData().update(podcast).blockingGet();
    }

    /**
     * Counts the stored rows of one entity type.
     */
    private static int count(Class<? extends io.requery.Persistable> type) {
        return DataManager.getData().count(type).get().value();
    }

    /** The device's connection, as the user turns it off and on. */
    private static class Network {
        private final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        /**
         * The network active at creation is kept, so setOnline(true) can restore it after
         * setOnline(false) clears it.
         */
        private final NetworkInfo online = manager.getActiveNetworkInfo();

        void setOnline(boolean on) {
            shadowOf(manager).setActiveNetworkInfo(on ? online : null);
        }
    }
}
