/*
 * Robolectric tests that drive the podcast playlist manager end to end. Episodes are taken from
 * the data store, registered with the shadow MediaPlayer under their media URL with a duration,
 * and played through the same call the episode rows use. Results are checked through the playback
 * state, progress positions, the "playcast" preferences, the stored Podcast and the posted
 * notification. Each action is followed by runServices before its effect is asserted, and advance
 * moves playback time forward.
 */
package br.com.solnevel.playcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import br.com.solnevel.playcast.interfaces.PlaylistItemsListener;
import br.com.solnevel.playcast.manager.DownloadManager;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.components.playlisthandler.DefaultPlaylistHandler;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.PodcastHandler;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.PlayerActivity;
import com.galvinia.app.utils.PlaylistExtensionKt;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestCase {

    /**
     * Robolectric's application, used here for broadcasts, system services and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlaylistManager manager;
    private PlaylistItemsListener itemsListener;

    @Before
    public void setUp() {
        // Runs before each test so that stored() can find the episodes used below.
        PodcastHandler.syncLocalPodcasts();
        manager = GalviNiaApplication.getPlaylistManager();
    }

    @Test
    public void playingAnEpisodeInsertsItAfterTheCurrentOneAndReportsItsProgress() {
        List<Long> positions = new ArrayList<>();
        // Appends each reported position. The trailing && false makes the lambda return false
        // whatever add returns.
        manager.registerProgressListener(progress -> positions.add(progress.getPosition()) && false);

        play(podcast(1001, 60_000));
        play(podcast(1002, 60_000));

        // The second play adds 1002 after 1001 instead of replacing the list, and makes it the
        // current item.
        assertEquals(Arrays.asList(1001L, 1002L), ids(manager.getMediaItems()));
        assertEquals(1002L, manager.getCurrentItem().getId());
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());
        // Positions reported while playback started are dropped, so only the ticks from the
        // advance below remain.
        positions.clear();
        advance(3_000);
        // Progress arrives once a second: 3000 ms of playback gives exactly 1000, 2000 and 3000.
        assertEquals(Arrays.asList(1_000L, 2_000L, 3_000L), positions);
        assertEquals(1002L, manager.getLastMediaPlayedId());
    }

    @Test
    public void pauseResumeAndSeekGoThroughTheService() {
        play(podcast(1001, 600_000));

        manager.invokePausePlay();
        runServices();
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());

        // The seeks are applied while paused, and each result is read through positionAfterSeek.
        manager.invokeSeekAbsolute(100_000);
        assertEquals(100_000, positionAfterSeek());
        manager.invokeSeekForward15S();
        // 100000 + 15000 = 115000.
        assertEquals(115_000, positionAfterSeek());
        manager.invokeSeekBackward15S();
        assertEquals(100_000, positionAfterSeek());
        manager.invokeSeekForward30S();
        // 100000 + 30000 = 130000.
        assertEquals(130_000, positionAfterSeek());
        manager.invokeSeekEnded(5_000);
        assertEquals(5_000, positionAfterSeek());
        // kept within the media
        manager.invokeSeekBackward15S();
        // 5000 - 15000 would be -10000, so the result is clamped to 0.
        assertEquals(0, positionAfterSeek());

        manager.invokePausePlay();
        runServices();
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());
        advance(2_000);
        // Counting starts from the 0 left by the last seek, so 2 s of playback reads 2000.
        assertEquals(2_000, manager.getCurrentProgress().getPosition());
    }

    @Test
    public void aFinishedEpisodeIsStoredAsCompletedAndTheNextOnePlays() {
        Podcast first = podcast(1001, 2_000);
        Podcast second = podcast(1002, 60_000);
        play(first);
        // This list is what the player moves on through once the first episode ends.
        manager.setParameters(Arrays.asList(first, second));

        // 2500 ms passes the 2000 ms end of 1001, so completion and the switch to 1002 both happen
        // within this step.
        advance(2_500);

        // Completion is recorded twice: in preferences under completed_<id>, and as the played
        // flag on the stored Podcast.
        assertTrue(storage().getBoolean("completed_1001", false));
        assertTrue(stored(1001).isPlayed());
        assertEquals(1002L, manager.getCurrentItem().getId());
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());
        advance(1_000);
        // The next episode starts from 0, so one second of playback gives 1000.
        assertEquals(1_000, manager.getCurrentProgress().getPosition());
    }

    @Test
    public void progressIsSavedOnPlayPauseAndStop() throws Exception {
        Podcast podcast = podcast(1003, 600_000);
        podcast.setPlayedDuration(10_000);
        // Stores a 10 s resume point before playing; blockingGet waits for the update to finish.
        DataManager.getData().update(podcast).blockingGet();

        play(podcast);
        // the resume point, not the start, is what playing saves
        assertEquals(10_000, storage().getLong("position_1003", -1));

        advance(5_000);
        manager.invokePausePlay();
        runServices();
        // 10000 resume point + 5000 played = 15000, saved on pause.
        assertEquals(15_000, storage().getLong("position_1003", -1));
        // The saved duration is the 600000 ms the shadow player was given for this episode.
        assertEquals(600_000, storage().getLong("duration_1003", -1));
        assertEquals(15_000, stored(1003).getPlayedDuration());
        assertEquals(600_000, stored(1003).getDuration());

        manager.invokePausePlay();
        runServices();
        // Resumed at 15000, so 3000 more gives the 18000 that is checked after closing.
        advance(3_000);
        closeFromNotification();
        assertEquals(PlaybackState.STOPPED, manager.getCurrentPlaybackState());
        // Closing from the notification stops playback and still writes the position to the store.
        assertEquals(18_000, stored(1003).getPlayedDuration());
    }

    @Test
    public void playlistListenersSeeEachNewList() {
        List<List<Long>> lists = new ArrayList<>();
        itemsListener = items -> lists.add(ids(items)) && false;
        manager.registerPlaylistItemChangedListener(itemsListener);

        play(podcast(1001, 60_000));
        play(podcast(1002, 60_000));

        // One callback per play, each carrying the whole list at that moment.
        assertEquals(Arrays.asList(Arrays.asList(1001L), Arrays.asList(1001L, 1002L)), lists);
    }

    @Test
    public void theNotificationControlsPlaybackAndOpensThePlayer() throws Exception {
        play(podcast(1003, 600_000));

        Notification notification = notification();
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(action.title.toString());
        }
        // Indexes 0 to 3 are back 15 s, play/pause, forward 15 s and close; the steps below and
        // closeFromNotification rely on this order.
        assertEquals(Arrays.asList("Voltar 15 segundos", "Pausar", "Avançar 15 segundos", "Fechar"), actions);
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), click.getComponent().getClassName());

        assertEquals("Bota uma cachaça aí", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is the stored episode's album followed by a fixed suffix.
        assertEquals(stored(1003).getAlbum() + " - Jovem Nerd", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.actions[1].actionIntent.send();
        runServices();
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        // The notification is fetched again because the play/pause action's title changes once
        // playback is paused.
        assertEquals("Tocar", notification().actions[1].title.toString());
        notification.actions[2].actionIntent.send();
        // Forward from 0 gives 15000; going back 15 s afterwards returns to 0.
        assertEquals(15_000, positionAfterSeek());
        notification.actions[0].actionIntent.send();
        assertEquals(0, positionAfterSeek());

        closeFromNotification();
        // After closing, no notification with the handler's id is left.
        assertNull(notification());
        assertNull(service);
    }

    @Test
    public void audioBecomingNoisyWhilePlayingPauses() {
        play(podcast(1001, 60_000));

        // The system broadcast sent when audio output is about to switch to the speaker, for
        // example when headphones are unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runServices();

        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        assertFalse(manager.getMediaPlayers().get(1).isPlaying());
    }

    @Test
    public void aDownloadedEpisodeIsSavedMarkedAndPlayedFromItsFile() {
        // Called first so that stored(1007) has a row to read.
        refreshPodcasts();
        Podcast podcast = stored(1007);
        DownloadManager downloads = GalviNiaApplication.getDownloadManager();
        List<DownloadStatus> statuses = new ArrayList<>();
        // Every status report is collected, so the first and last ones can be checked below.
        downloads.addUpdaterListener((media, status, progress, speed) -> statuses.add(status));

        downloads.startService();
        // downloadMedia is called only once isReady reports true.
        waitUntil(DownloadManager::isReady);
        downloads.downloadMedia(podcast);
        assertTrue(DownloadManager.isDownloadingMedia(stored(1007)));
        // FileDownloader hands its callbacks to the main thread at intervals
        waitUntil(() -> {
            // Each poll moves the main looper 100 ms forward so queued callbacks run, then
            // re-reads the stored flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return stored(1007).isDownloadCompleted();
        });

        // Completion is checked in four places: the file on disk, the downloaded flag, the
        // in-progress set and the stored status.
        assertTrue(new File(podcast.getFilePath()).isFile());
        assertTrue(stored(1007).getDownloaded());
        assertFalse(DownloadManager.isDownloadingMedia(podcast));
        assertEquals(DownloadStatus.COMPLETED, stored(1007).getDownloadStatus());
        assertEquals(DownloadStatus.QUEUED, statuses.get(0));
        assertEquals(DownloadStatus.COMPLETED, statuses.get(statuses.size() - 1));

        // only the file is known to the player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(podcast.getFilePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Works because the file path was registered just above; the media URL of 1007 was never
        // registered.
        play(podcast);
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());

        DownloadManager.deleteDownloadedMedia(podcast);
        // The flag is checked on the passed object itself, without reading the store again.
        assertFalse(podcast.getDownloaded());
        downloads.stopService();
    }

    /**
     * The episode from the store, whose audio the shadow MediaPlayer knows to last durationMs (the
     * host's part).
     */
    private static Podcast podcast(long id, int durationMs) {
        Podcast podcast = stored(id);
        // Registering under getMediaUrl means playback must load from that URL; a downloaded
        // episode needs its file path registered instead.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(podcast.getMediaUrl()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return podcast;
    }

    private static Podcast stored(long id) {
        // blockingGet waits for the query, so callers get the row as it is now in the store.
        return DataManager.getData().findByKey(Podcast.class, id).blockingGet();
    }

    /** As the episode rows' play buttons do. */
    private void play(Podcast podcast) {
        PlaylistExtensionKt.playPauseMedia(manager, podcast, false);
        runServices();
    }

    private void closeFromNotification() throws Exception {
        // Index 3 is the close action.
        notification().actions[3].actionIntent.send();
        runServices();
    }

    private long positionAfterSeek() {
        runServices();
        // the position is polled every second
        advance(1_000);
        // Read after one poll, so the value reflects the seek.
        return manager.getCurrentProgress().getPosition();
    }

    private Notification notification() {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under the playlist handler's notification id.
        return shadowOf(notificationManager).getNotification(DefaultPlaylistHandler.NOTIFICATION_ID);
    }

    private SharedPreferences storage() {
        // The preferences file where playback saves the position_, duration_ and completed_ keys
        // for each episode id.
        return app.getSharedPreferences("playcast", Context.MODE_PRIVATE);
    }

    /**
     * Maps media items to their ids so whole lists can be compared with Arrays.asList of longs.
     */
    private static List<Long> ids(List<MediaItem> items) {
        List<Long> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
