/*
 * Sets up the app's process-wide services when the process starts, and keeps the shared playlist
 * manager, download manager and preferences in static fields that the static getters hand out.
 * onCreate first starts the analytics, permission, push and feedback libraries. It then creates
 * the managers and registers listeners that write playback progress, completion, queue changes and
 * finished downloads back to the stored Podcast records through DataManager. loadQueue later
 * rebuilds the playlist from the stored queue when the playlist is empty. The fields are null
 * until onCreate has run and are cleared in onTerminate, so loadQueue and the getters rely on
 * onCreate having finished.
 */
package com.galvinia.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.Playcast;
import br.com.solnevel.playcast.helper.DefaultDownloadNotificationItem;
import br.com.solnevel.playcast.manager.DownloadManager;
import br.com.solnevel.playcast.manager.PlaylistManager;
import br.com.solnevel.pxfeedbacks.PxFeedbacksApplication;

import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.google.firebase.FirebaseApp;
import com.galvinia.app.gcm.PushNotificationOpenedHandler;
import com.galvinia.app.http.Config;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.persistence.models.QueueEntity;
import com.galvinia.app.persistence.models.QueueItem;
import com.galvinia.app.persistence.models.QueueItemEntity;
import com.galvinia.app.preferences.AppPreferences;
import com.galvinia.app.ui.activity.PlayerActivity;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.PodcastUtils;
import com.karumi.dexter.Dexter;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.orange_box.storebox.StoreBox;

public class GalviNiaApplication extends BaseApplication {

    /**
     * Assigned only in onCreate and shared by the whole process through the getters; a caller
     * reaching them before onCreate or after onTerminate gets null.
     */
    private static PlaylistManager playlistManager;
    private static DownloadManager downloadManager;
    private static AppPreferences appPreferences;

    @Override
    public void onCreate() {
        // Runs the base class setup before any of the services below are started.
        super.onCreate();

        FirebaseApp.initializeApp(this);
        AnalyticsHelper.prepareAnalytics(getApplicationContext());

        Dexter.initialize(this);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new PushNotificationOpenedHandler())
                .init();

        PxFeedbacksApplication.Companion.init(this);

        appPreferences = StoreBox.create(this, AppPreferences.class);
        // Must be assigned before the listeners registered on it below and before loadQueue, which
        // reads it without a null check.
        playlistManager = Playcast.initPlaylistManager(this,
                Config.DEFAULT_USER_AGENT);

        Playcast.setMediaItemCompleteListener(item -> {
            Podcast podcast = PodcastUtils.getPodcastForMedia(item);
            // The played flag is written once; a podcast already marked played causes no database
            // update. subscribe() with no arguments starts the update and ignores its result.
            if (!podcast.isPlayed()) {
                podcast.setPlayed(true);
                DataManager.getData()
                        .update(podcast)
                        .subscribe();
            }
        });
        Playcast.setMediaProgressSavedListener((item, mediaProgress) -> {
            Podcast podcast = PodcastUtils.getPodcastForMedia(item);
            // Writes only when the saved values changed: stored 30000 and 600000 against progress
            // 30000 and 600000 skips the update, while progress at 31000 stores both fields again.
            if (podcast.getPlayedDuration() != mediaProgress.getPosition()
                    || podcast.getDuration() != mediaProgress.getDuration()) {
                podcast.setPlayedDuration(mediaProgress.getPosition());
                podcast.setDuration(mediaProgress.getDuration());
                DataManager.getData()
                        .update(podcast)
                        .subscribe();
            }
        });
        Playcast.setPlayerNotificationClickIntentProvider(() -> {
            Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
            // The fixed request code 123 with FLAG_UPDATE_CURRENT makes each call return the same
            // PendingIntent with its intent updated, rather than a new one.
            return PendingIntent.getActivity(getApplicationContext(), 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        });
        // Persist the current playlist as the single stored queue (id 1)
        playlistManager.registerPlaylistItemChangedListener(mediaItems -> {
            // The stored queue is rebuilt from scratch on every change, its old rows deleted
            // first. Ids run 1 to n and positions 0 to n-1, so three items get ids 1, 2, 3 and
            // positions 0, 1, 2.
            DataManager.getData().delete(QueueItemEntity.class).get().value();
            // Both deletes run synchronously through get().value(), so the old rows are gone
            // before the new queue is upserted below.
            DataManager.getData().delete(QueueEntity.class).get().value();
            QueueEntity queue = new QueueEntity();
            queue.setId(1);
            for (int i = 0; i < mediaItems.size(); i++) {
                QueueItemEntity item = new QueueItemEntity();
                item.setId(i + 1);
                item.setPosition(i);
                item.setPodcast(PodcastUtils.getPodcastForMedia(mediaItems.get(i)));
                queue.getItems().add(item);
            }
            // The playing index is saved with the items so loadQueue can select the same item
            // again.
            queue.setCurrentPosition(playlistManager.getCurrentPosition());
            DataManager.getData()
                    .upsert(queue)
                    .subscribe();
            return false;
        });
        playlistManager.registerProgressListener(PodcastHandler::onProgressUpdated);
        downloadManager = new DownloadManager(this, Config.DEFAULT_USER_AGENT);
        // The notification for each download carries its id and shows the item's title and album.
        downloadManager.setDownloadNotificationProvider((downloadId, item) -> new DefaultDownloadNotificationItem(
                downloadId,
                item.getTitle(),
                item.getAlbum()));
        downloadManager.setDownloadCompleteListener(item -> {
            Podcast podcast = PodcastUtils.getPodcastForMedia(item);
            podcast.setDownloadQueued(false);
            podcast.setDownloadCompleted(true);
            DataManager.getData()
                    .update(podcast)
                    .subscribe();
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notification);
            // Releasing the player when the sound ends frees it without keeping a reference.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
            // The second argument is true unless the state is PLAYING.
            if (playlistManager.isPlayingItem(item)) {
                MediaProgress mediaProgress = playlistManager.getCurrentProgress();
                if (mediaProgress != null) {
                    // When the finished download is the item now playing, play is called again at
                    // the current position, cut to int; with no current progress nothing is done.
                    playlistManager.play((int) mediaProgress.getPosition(), playlistManager.getCurrentPlaybackState() != PlaybackState.PLAYING);
                }
            }
        });
    }

    public static void loadQueue() {
        // An existing playlist is kept; the stored queue is restored only into an empty one.
        if (!playlistManager.getMediaItems().isEmpty()) {
            return;
        }
        QueueEntity queue = DataManager.getData()
                .select(QueueEntity.class)
                .get()
                .firstOrNull();
        if (queue != null) {
            List<MediaItem> mediaItems = new ArrayList<>();
            // The items are copied into a mutable list and sorted by saved position, so positions
            // 2, 0, 1 come back as 0, 1, 2 in playlist order.
            List<QueueItem> queueItems = new ArrayList<>(queue.getItems());
            Collections.sort(queueItems, (item1, item2) -> item1.getPosition() - item2.getPosition());
            for (QueueItem item : queueItems) {
                mediaItems.add(item.getPodcast());
            }
            int currentPosition = queue.getCurrentPosition();
            // A negative stored index restores nothing; otherwise the playlist is set and the
            // current item is started at its stored played duration, passing true as the second
            // argument, as the download listener does when the state is not PLAYING.
            if (currentPosition >= 0) {
                playlistManager.setParameters(mediaItems, currentPosition);
                Podcast podcast = PodcastUtils.getPodcastForMedia(mediaItems.get(currentPosition));
                playlistManager.play((int) podcast.getPlayedDuration(), true);
            }
        }
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static AppPreferences getAppPreferences() {
        return appPreferences;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so these resets happen only in
        // emulated processes.
        playlistManager = null;
        downloadManager = null;
        appPreferences = null;
    }

}
