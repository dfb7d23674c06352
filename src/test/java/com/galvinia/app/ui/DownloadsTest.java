/*
 * Drives episode downloads as a user does, starting from MainActivity's launch against the content
 * stub server: queuing a download from a row or from the details, the toolbar popup and the
 * notification while the download runs, deleting a download, resuming queued downloads after a
 * restart, and playing a saved file. Downloads finish on FileDownloader's threads, so
 * waitUntilDownloaded advances the main looper and hands started intents to MediaService until the
 * condition holds. Screen state is read through fragments, adapters and private fields. Stored
 * state is read through DataManager.
 */
package com.galvinia.app.ui;

import static com.galvinia.app.ui.PodcastSectionTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.manager.PlaylistManager;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.R;
import com.galvinia.app.TestGalviNiaApplication;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.adapter.viewholder.PodcastItem;
import com.mikepenz.fastadapter.FastAdapter;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Episode downloads from the app's start: the podcasts section's rows and details, the toolbar's
 * downloads popup, and playback of the saved file, against the content stub server.
 */
public class DownloadsTest extends AppTestCase {

    /**
     * hostAudio registers this episode's stream URL and file path, so the MediaPlayer shadow can
     * prepare either one.
     */
    private static final long EPISODE = 1009;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only after a test sets the MediaPlayer create listener. It holds the players of the
     * app's sounds as well as the episode player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void stopApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aDownloadIsQueuedListedInTheToolbarPopupWithItsPercentageAndSavedToStorage() {
        openPodcasts();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem action = toolbar.getMenu().findItem(R.id.action_downloads);
        // The downloads action is shown only while a download is queued.
        assertFalse(action.isVisible());

        // the server holds the audio back while the user looks at the running download
        synchronized (TestGalviNiaApplication.CONTENT_SERVER) {
            // Inside this block the download cannot get past 0%. Once the block exits, the server
            // may send the audio.
            option(EPISODE, R.id.menu_download);
            grantStorageOnThePermissionScreen(activity);
            waitUntilDownloaded(() -> podcast(EPISODE).isDownloadQueued() && action.isVisible());

            shadowOf(activity).clickMenuItem(R.id.action_downloads);
            idle();
            // The popup is held only in a private field of the activity, so it is read by
            // reflection.
            PopupWindow popup = ReflectionHelpers.getField(activity, "mDownloadsPopup");
            assertTrue(popup.isShowing());
            ViewGroup rows = popup.getContentView().findViewById(R.id.downloads_list);
            assertEquals(1, rows.getChildCount());
            assertEquals(podcast(EPISODE).getTitle(), text(rows.getChildAt(0), R.id.download_title));
            // The row shows 0% because the stub has not sent any audio yet.
            assertEquals("0%", text(rows.getChildAt(0), R.id.download_percent));

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification's id is the episode's download id. Its channel must also exist,
            // because Android shows no notification on an unknown channel.
            Notification notification = shadowOf(notifications).getNotification(podcast(EPISODE).getDownloadId());
            assertEquals(podcast(EPISODE).getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        }

        // The path is read before the download completes, so the asserts below check the same file
        // the download wrote.
        File file = new File(podcast(EPISODE).getFilePath());
        waitUntilDownloaded(() -> podcast(EPISODE).isDownloadCompleted() && !action.isVisible());
        assertTrue(file.getPath().contains(app.getPackageName()));
        assertTrue(file.length() > 0);
        assertFalse(podcast(EPISODE).isDownloadQueued());
        // With nothing queued, the popup closes along with the action.
        assertFalse(((PopupWindow) ReflectionHelpers.getField(activity, "mDownloadsPopup")).isShowing());
    }

    @Test
    public void aTurnedScreenListsTheQueuedDownloadsAndTheClosedOneNoLonger() throws InterruptedException {
        openPodcasts();
        // The popup of the activity that recreate destroys. After the update it must stay empty,
        // showing that the old activity stopped observing the queue.
        PopupWindow closed = ReflectionHelpers.getField(activity, "mDownloadsPopup");
        controller.recreate();
        activity = controller.get();
        PopupWindow shown = ReflectionHelpers.getField(activity, "mDownloadsPopup");

        Podcast podcast = podcast(EPISODE);
        podcast.setDownloadQueued(true);
        DataManager.getData().update(podcast).blockingGet();
        // The new activity's popup picks up the queued flag from the store without being opened.
        waitUntil(() -> ((ViewGroup) shown.getContentView().findViewById(R.id.downloads_list)).getChildCount() == 1);
        // The sleep and idle give any observer left from the old activity time to deliver, so the
        // assert below can catch it.
        Thread.sleep(300);
        idle();
        assertEquals(0, ((ViewGroup) closed.getContentView().findViewById(R.id.downloads_list)).getChildCount());
    }

    @Test
    public void theEpisodePlayingWhenItsDownloadCompletesGoesOnFromTheSamePositionInItsFile() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openPodcasts();
        hostAudio(EPISODE);
        View row = row(list(), position(EPISODE));
        row.findViewById(R.id.podcast_player_play_pause).performClick();
        runServices();
        // advance lets three seconds of playback pass, so the position checked after the switch is
        // at least 3000 ms.
        advance(3_000);

        openDetails(list(), EPISODE);
        current().requireView().findViewById(R.id.podcast_download_button).performClick();
        grantStorageOnThePermissionScreen(activity);
        waitUntilDownloaded(() -> podcast(EPISODE).isDownloadCompleted());
        // This gives MediaService time to move the playing episode onto the downloaded file.
        advance(1_000);

        // A sound player that left PREPARED was started, meaning the completion sound played.
        assertTrue(soundPlayed());
        PlaylistManager manager = GalviNiaApplication.getPlaylistManager();
        assertEquals(EPISODE, manager.getCurrentItem().getId());
        assertEquals(DataSource.toDataSource(podcast(EPISODE).getFilePath()), audioPlayer().getDataSource());
        // Playback continues from where streaming stopped rather than from zero.
        assertTrue(manager.getCurrentProgress().getPosition() >= 3_000);
        assertTrue(audioPlayer().isReallyPlaying());
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFile() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openPodcasts();
        download(EPISODE);
        // Registered after the download, because the file path is only known once the episode is
        // stored with it.
        hostAudio(EPISODE);

        row(list(), position(EPISODE)).findViewById(R.id.podcast_player_play_pause).performClick();
        runServices();

        assertEquals(DataSource.toDataSource(podcast(EPISODE).getFilePath()), audioPlayer().getDataSource());
        assertTrue(audioPlayer().isReallyPlaying());
    }

    @Test
    public void deletingADownloadedEpisodeAfterConfirmingRemovesItsFileAndClearsItsFlag() {
        openPodcasts();
        download(EPISODE);
        File file = new File(podcast(EPISODE).getFilePath());

        openDetails(list(), EPISODE);
        current().requireView().findViewById(R.id.podcast_download_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        grantStorageOnThePermissionScreen(activity);
        // Nothing downloads here, so the plain wait suffices.
        waitUntil(() -> !podcast(EPISODE).isDownloadCompleted());

        assertFalse(file.exists());
        // The details' button goes back to the download label.
        assertEquals(activity.getString(R.string.action_download),
                text(current().requireView(), R.id.podcast_download_text));
    }

    @Test
    public void aNewStartResumesTheQueuedDownloadsAndMarksTheEpisodesWhoseFileIsThere() throws Exception {
        openPodcasts();
        // the app stopped while 1009 was queued, after 1008's file was saved
        Podcast queued = podcast(EPISODE);
        queued.setDownloadQueued(true);
        DataManager.getData().update(queued).blockingGet();
        File saved = new File(podcast(1008).getFilePath());
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {1});
        controller.pause().stop().destroy();
        controller = null;

        // host clears the in-memory statics as a new process would. The stored rows and the file
        // written above remain.
        host();
        openPodcasts();
        waitUntilDownloaded(() -> {
            // Resuming may open the permission screen at any point, so every poll answers it.
            grantStorageOnThePermissionScreen(activity);
            return podcast(EPISODE).isDownloadCompleted() && podcast(1008).isDownloadCompleted();
        });
        assertTrue(new File(podcast(EPISODE).getFilePath()).isFile());
        // 1007 has neither a file nor a queued flag, so the start must leave it unmarked.
        assertFalse(podcast(1007).isDownloadCompleted());
    }

    // --- the app, as a user reaches it

    private void openPodcasts() {
        controller = launch();
        activity = controller.get();
        // The count of 11 is what a finished refresh stores. Both conditions are needed: the rows
        // can already be stored while the refresh is still running.
        waitUntil(() -> DataManager.getData().count(Podcast.class).get().value() == 11
                && !PodcastHandler.isRefreshingPodcasts());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer entry opens the podcasts section in the fragment_content container, which is
        // what current() returns.
        drawer.getMenu().performIdentifierAction(R.id.nav_action_nerdcast, 0);
        idle();
        // what the start opened does not count below, but a permission request is answered
        grantStorageOnThePermissionScreen(activity);
    }

    /** Downloads the episode from its row's options and waits for the file. */
    private void download(long id) {
        option(id, R.id.menu_download);
        grantStorageOnThePermissionScreen(activity);
        waitUntilDownloaded(() -> podcast(id).isDownloadCompleted());
    }

    private void option(long id, int entry) {
        row(list(), position(id)).findViewById(R.id.podcast_more_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    /**
     * A tap on the row opens the details; Android hands the intent, through a Parcel as across
     * processes, to the MainActivity on top.
     */
    private void openDetails(RecyclerView list, long id) {
        row(list, position(list, id)).performClick();
        Parcel parcel = Parcel.obtain();
        // The intent the row started goes through a Parcel, so the activity gets a copy, as it
        // would across processes. Without the reset to position 0, the read would start at the end
        // of the data.
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        controller.newIntent(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        idle();
    }

    /** FileDownloader hands its callbacks to the main thread at intervals. */
    private void waitUntilDownloaded(BooleanSupplier condition) {
        waitUntil(() -> {
            // Advancing the clock by 100 ms lets FileDownloader's timed callbacks run. runServices
            // delivers any MediaService start they cause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            return condition.getAsBoolean();
        });
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The "all" tab's list. */
    private RecyclerView list() {
        return list(2);
    }

    /** The list of the tab showing filter 1 (not played), 2 (all), 3 (downloaded) or 4 (starred). */
    private RecyclerView list(int filter) {
        for (Fragment page : current().getChildFragmentManager().getFragments()) {
            // Each tab's fragment carries its filter in the filter_type argument, so the tab is
            // found by that argument rather than by its position.
            if (page.requireArguments().getInt("filter_type") == filter) {
                return page.requireView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab");
    }

    private int position(long id) {
        return position(list(), id);
    }

    private static int position(RecyclerView list, long id) {
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Only PodcastItem entries are compared, because other kinds of items can sit in the
            // same list.
            if (adapter.getItem(position) instanceof PodcastItem && ((PodcastItem) adapter.getItem(position)).podcast.getId() == id) {
                return position;
            }
        }
        throw new AssertionError("episode " + id + " not listed");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // --- the host's part

    /** The shadow MediaPlayer is told the episode's audio, streamed or saved, lasts ten minutes. */
    private static void hostAudio(long id) {
        Podcast podcast = podcast(id);
        for (String source : new String[] {podcast.getMediaUrl(), podcast.getFilePath()}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
    }

    /** The player of the episodes, not of the app's sounds. */
    private ShadowMediaPlayer audioPlayer() {
        // The search runs newest first, so a player created later for the saved file is found
        // before the streaming one. A resource id of 0 means the player was given a data source,
        // not one of the app's sounds.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).getSourceResId() == 0 && players.get(i).getDataSource() != null) {
                return players.get(i);
            }
        }
        throw new AssertionError("no episode player");
    }

    private boolean soundPlayed() {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == R.raw.notification && player.getState() != ShadowMediaPlayer.State.PREPARED) {
                return true;
            }
        }
        return false;
    }

    private static Podcast podcast(long id) {
        // findByKey blocks until the store answers. DownloadsTest reads podcasts only through this
        // helper.
        return DataManager.getData().findByKey(Podcast.class, id).blockingGet();
    }
}
