/*
 * Keeps the local podcast and playlist tables in step with the server and with a bundled JSON
 * seed, and plays an alert sound when playback enters an insertion. The refresh methods fetch on
 * the io scheduler, deliver on the main thread and pass their lists to the upsert methods. The
 * upsert methods split rows into updates and inserts by the ids already stored. Each refresh keeps
 * its subscription in a field, so a call made while one is active is skipped. Last-update
 * timestamps are written to preferences only after the writes complete, so a failed run requests
 * the same range next time.
 */
package com.galvinia.app

import android.media.MediaPlayer
import br.com.solnevel.playcast.Playcast
import br.com.solnevel.playcast.interfaces.DownloadServiceListener
import br.com.solnevel.playcast.manager.DownloadManager
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galvinia.app.http.RestClient
import com.galvinia.app.http.dtos.PodcastDTO
import com.galvinia.app.http.dtos.PodcastPlaylistDTO
import com.galvinia.app.http.dtos.PodcastResponseDTO
import com.galvinia.app.http.services.ApiService
import com.galvinia.app.persistence.DataManager
import com.galvinia.app.persistence.models.PlaylistEntity
import com.galvinia.app.persistence.models.Podcast
import com.galvinia.app.persistence.models.PodcastInsertion
import com.galvinia.app.preferences.AppPreferences
import com.galvinia.app.utils.PodcastUtils
import com.galvinia.app.utils.toPodcast
import com.galvinia.app.utils.extensions.format
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.requery.Persistable
import io.requery.reactivex.ReactiveEntityStore
import java.util.Calendar
import java.util.Date

object PodcastHandler {
    /**
     * Seed version: raising it makes syncLocalPodcasts reload the bundled JSON once on each device
     * whose stored version is lower.
     */
    private const val SYNC_PODCASTS_VERSION = 15
    /**
     * Non-null and not disposed while a fetch runs. RxJava marks a lambda subscriber disposed once
     * it completes or errors, so this field never has to be set back to null.
     */
    private var sRefreshPodcastSubscription: Disposable? = null
    private var sRefreshPlaylistSubscription: Disposable? = null
    /**
     * The insertion whose alert has already played; it is reset to null whenever playback is
     * outside every insertion.
     */
    private var currentInsertion: PodcastInsertion? = null
    private val podcastJsonResource = R.raw.podcast_02_03_2019
    private val data: ReactiveEntityStore<Persistable>
        get() = DataManager.getData()

    private val appPreferences: AppPreferences
        get() = GalviNiaApplication.getAppPreferences()

    /**
     * Obtained when the object is first used; failed fetches and writes are recorded here instead
     * of reaching callers.
     */
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @JvmStatic
    val isRefreshingPodcasts: Boolean
        get() = sRefreshPodcastSubscription != null && !sRefreshPodcastSubscription!!.isDisposed

    @JvmStatic
    val isRefreshingPlaylists: Boolean
        get() = sRefreshPlaylistSubscription != null && !sRefreshPlaylistSubscription!!.isDisposed

    @JvmStatic
    fun syncLocalPodcasts() {
        val prefs = appPreferences
        if (prefs.podcastSyncVersion < SYNC_PODCASTS_VERSION) {
            val podcastDTOs = PodcastUtils.getRawPodcasts(podcastJsonResource)
            // The version is stored only in the completion callback, so if a write fails the seed
            // is loaded again on the next call.
            upsertPodcasts(podcastDTOs) { appPreferences.podcastSyncVersion = SYNC_PODCASTS_VERSION }
        }
    }

    @JvmStatic
    fun refreshPodcasts(callback: (()->Unit)? = null) {
        val cal = Calendar.getInstance()
        // A fixed fallback, used as lastUpdate when no podcast refresh has ever succeeded.
        cal.set(2019, Calendar.NOVEMBER, 13, 0, 0, 0)
        val fallbackDate = cal.time
        val lastUpdate = appPreferences.getPodcastLastUpdate(fallbackDate).format(ApiService.PODCAST_DATE_FORMAT)

        // Skips the request while an earlier refresh subscription is still active; the callback
        // then runs at once. It also runs when the request fails.
        if (!isRefreshingPodcasts) {
            // Fetch pages in order until the last page has been received
            sRefreshPodcastSubscription = Observable.range(1, Integer.MAX_VALUE).concatMap { page -> RestClient.getApiService().getPodcasts(page, lastUpdate) }
                    .takeUntil(Predicate<PodcastResponseDTO> { response -> response.page >= response.pages })
                    .concatMap { response -> Observable.fromIterable(response.data) }
                    .toList().toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( {
                        // Paging example: if the server reports pages = 3, pages 1, 2 and 3 are
                        // requested one after another. takeUntil lets page 3 through and then
                        // stops the range, and all items are gathered into one list, so this block
                        // runs once with every podcast.
                        upsertPodcasts(it) {
                            appPreferences.setPodcastLastUpdate(Date())
                            callback?.invoke()
                        }
                    }, {
                        crashlytics.recordException(it)
                        callback?.invoke()
                    })
        } else callback?.invoke()
    }

    @JvmStatic
    fun upsertPodcasts(podcastDTOs: List<PodcastDTO>, callback: (()->Unit)? = null) {
        // Entries failing isAudioValid are dropped here, so they are neither inserted nor updated.
        val validPodcasts = podcastDTOs.filter { it.isAudioValid() }
        val podcastToSave = validPodcasts.map { it.toEntity() }

        // Runs synchronously on the calling thread and reads only ids. Example: incoming ids 1, 2,
        // 3 with 2 already stored gives an update of [2] and an insert of [1, 3].
        val podcastsDoLocalDb = data.select(Podcast.PODCAST_ID).where(Podcast.PODCAST_ID.`in`(podcastToSave.map { it.id })).get().toList()
        val listPodcastsDbIds = podcastsDoLocalDb.map { it.get<Any>(0) as Long }
        val updatedPodcast = data.update(podcastToSave.filter { listPodcastsDbIds.contains(it.id) })
        val insertedPodcasts = data.insert(podcastToSave.filter { !listPodcastsDbIds.contains(it.id) })

        // Both writes start when the merged stream is subscribed, and ignoreElements reduces it to
        // a completion signal. If either write errors, the error is recorded and the callback does
        // not run.
        Single.merge(updatedPodcast, insertedPodcasts).ignoreElements().subscribe({
            callback?.invoke()
        }, crashlytics::recordException)
    }

    @JvmStatic
    fun refreshPlaylists() {
        // Null when playlists were never refreshed; that null is passed to the API as it is.
        val lastUpdate = appPreferences.getPlaylistLastUpdate(null)?.format(ApiService.PODCAST_DATE_FORMAT)
        if(!isRefreshingPlaylists) {
            // Uses the same guard as refreshPodcasts but takes no callback, so a call made during
            // an active fetch does nothing.
            sRefreshPlaylistSubscription = RestClient.getApiService().getPodcastPlaylists(lastUpdate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        upsertPlaylists(it) { appPreferences.setPlaylistLastUpdate(Date()) }
                    }, crashlytics::recordException)
        }
    }

    @JvmStatic
    fun upsertPlaylists(playlistDTOs: List<PodcastPlaylistDTO>, callback: (()->Unit)? = null) {
        val playlists = playlistDTOs.map { it.toEntity() }

        val playlistsFromDb = data.select(PlaylistEntity.ID).where(PlaylistEntity.ID.`in`(playlists.map { it.id })).get().toList()
        // Playlist ids are read as Int and podcast ids as Long; each cast must match its column
        // type.
        val existingPlaylistIds = playlistsFromDb.map { it.get<Any>(0) as Int }

        val updatedPlaylists = data.update(playlists.filter { existingPlaylistIds.contains(it.id) })
        val insertedPlaylists = data.insert(playlists.filter { !existingPlaylistIds.contains(it.id) })

        Single.merge(updatedPlaylists, insertedPlaylists).ignoreElements().subscribe({
            callback?.invoke()
        }, crashlytics::recordException)
    }

    @JvmStatic
    fun refreshPodcastsDownloadStatus() {
        if (!DownloadManager.isReady()) {
            // Retry once the download service is connected
            val downloadServiceListener = object : DownloadServiceListener {
                // Runs the sync again now that the service is up, then unregisters so that this
                // listener acts only once.
                override fun onDownloadServiceConnected() {
                    refreshPodcastsDownloadStatus()
                    GalviNiaApplication.getDownloadManager().removeServiceListener(this)
                }

                override fun onDownloadServiceDisconnected() {}
            }
            GalviNiaApplication.getDownloadManager().addServiceListener(downloadServiceListener)
            return
        }

        // Loads every podcast on the io scheduler.
        data.select(Podcast::class.java).get().observable().toList().subscribeOn(Schedulers.io())
                .subscribe({ podcastList ->
                    for (podcast in podcastList) {
                        val isDownloadedOnLocal = podcast.downloaded
                        // Copies the downloaded state into isDownloadCompleted where the two
                        // differ. The whole list is then written back, whether or not any row
                        // changed.
                        if (isDownloadedOnLocal != podcast.isDownloadCompleted) {
                            podcast.isDownloadCompleted = podcast.downloaded
                        }
                    }
                    data.update(podcastList).subscribe()
                }, crashlytics::recordException)
    }

    @JvmStatic
    fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        // This resource boolean is only the default used when the user has not set the preference.
        val insertionSoundEnabled = GalviNiaApplication.getApp().resources.getBoolean(R.bool.insertion_sound_preference_default)
        if (!appPreferences.isInsertionSoundEnabled(insertionSoundEnabled)) {
            return false
        }

        if (Playcast.getPlaylistManager()?.currentPlaybackState != PlaybackState.PLAYING) {
            return false
        }

        val podcast = Playcast.getPlaylistManager()?.currentItem?.toPodcast() ?: return false
        val insertions: List<PodcastInsertion> = podcast.getInsertions()
        // Both bounds are strict. Example: for an insertion from 10000 to 20000, position 15000
        // matches, while 10000 and 20000 do not.
        val currentlyPlayingInsertion = insertions.firstOrNull {
            mediaProgress.position > it.startTime && mediaProgress.position < it.endTime
        }

        if (currentlyPlayingInsertion != null) {
            // The alert already played for this insertion
            if (currentInsertion != null && currentInsertion?.id == currentlyPlayingInsertion.id) {
                return false
            }

            // Example: ticks at 15000 and 15500 inside one insertion play the sound once. A tick
            // at 25000 clears currentInsertion, so coming back into the same insertion plays it
            // again. Each alert gets its own MediaPlayer, which is released when it finishes.
            val mp = MediaPlayer.create(GalviNiaApplication.getApp(), R.raw.alert_insertion)
            mp.setOnCompletionListener { it.release() }
            mp.start()

            currentInsertion = currentlyPlayingInsertion
        } else {
            currentInsertion = null
        }
        // Every path through this method returns false.
        return false
    }
}
