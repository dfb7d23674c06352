// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.playlisthandler

import android.app.Service
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.audiofocus.AudioFocusProvider
import com.devbrackets.android.playlistcore.components.image.ImageProvider
import com.devbrackets.android.playlistcore.components.mediacontrols.MediaControlsProvider
import com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider
import com.devbrackets.android.playlistcore.components.notification.PlaylistNotificationProvider
import com.devbrackets.android.playlistcore.data.MediaInfo
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.listener.MediaStatusListener
import com.devbrackets.android.playlistcore.listener.ServiceCallbacks
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager
import com.devbrackets.android.playlistcore.util.MediaProgressPoll

/**
 * Plays the playlist manager's current item on the first of its media players that handles it,
 * reports each state change and the polled progress to the manager, moves on to the next item on
 * completion, and keeps the notification, the media session and the audio focus in step.
 */
open class DefaultPlaylistHandler<I : PlaylistItem, M : ListPlaylistManager<I>>(
    protected val context: Context,
    protected val serviceClass: Class<out Service>,
    protected val playlistManager: M,
    protected val imageProvider: ImageProvider<I>,
    protected val notificationProvider: PlaylistNotificationProvider,
    protected val mediaSessionProvider: MediaSessionProvider,
    protected val mediaControlsProvider: MediaControlsProvider,
    protected val audioFocusProvider: AudioFocusProvider<I>,
    @Suppress("UNUSED_PARAMETER") listener: Listener<I>?
) : PlaylistHandler<I>(), MediaStatusListener<I> {

    /**
     * Nothing in this app listens to the handler itself.
     */
    interface Listener<I : PlaylistItem>

    protected val mediaProgressPoll = MediaProgressPoll { onProgressPoll() }
    protected var currentMediaPlayer: MediaPlayerApi<I>? = null
    var currentPlaylistItem: I? = null
        protected set

    private val mediaInfo = MediaInfo()
    private var serviceCallbacks: ServiceCallbacks? = null
    private var progress = MediaProgress(0, 0, 0)
    private var prepared = false
    private var seekOnPrepare = 0L
    private var pauseOnPrepare = false

    override val isPlaying: Boolean
        get() = playlistManager.currentPlaybackState == PlaybackState.PLAYING

    override fun setup(serviceCallbacks: ServiceCallbacks) {
        this.serviceCallbacks = serviceCallbacks
        audioFocusProvider.setPlaylistHandler(this)
    }

    override fun tearDown() {
        mediaProgressPoll.stop()
        currentMediaPlayer?.stop()
        currentMediaPlayer = null
        prepared = false
        audioFocusProvider.abandonFocus()
        mediaSessionProvider.release()
        serviceCallbacks = null
    }

    override fun startItemPlayback(positionMillis: Long, startPaused: Boolean) {
        val item = playlistManager.currentItem
        if (item == null) {
            stop()
            return
        }
        mediaProgressPoll.stop()
        prepared = false
        if (item !== currentPlaylistItem) {
            currentPlaylistItem = item
            imageProvider.updateImages(item)
            playlistManager.onPlaylistItemChanged(item, playlistManager.isNextAvailable, playlistManager.isPreviousAvailable)
        }
        // A fresh progress, so that nothing of the previous item is saved for this one
        progress = MediaProgress(positionMillis, 0, 0)
        playlistManager.currentProgress = progress

        val player = playlistManager.mediaPlayers.firstOrNull { it.handlesItem(item) }
        // The listener passed to the constructor is ignored in this stub, so it hears nothing when
        // the player changes here; the library's handler tells its listener of the old and new
        // player at this point.
        if (player !== currentMediaPlayer) {
            currentMediaPlayer?.stop()
        }
        currentMediaPlayer = player
        if (player == null) {
            setState(PlaybackState.ERROR)
            return
        }
        seekOnPrepare = positionMillis
        pauseOnPrepare = startPaused
        player.setMediaStatusListener(this)
        setState(PlaybackState.PREPARING)
        player.playItem(item)
    }

    override fun play() {
        val player = currentMediaPlayer
        when {
            player == null -> startItemPlayback(progress.position, false)
            !prepared -> pauseOnPrepare = false
            !audioFocusProvider.requestFocus() -> setState(PlaybackState.PAUSED)
            else -> {
                player.play()
                setState(PlaybackState.PLAYING)
            }
        }
    }

    override fun pause(transient: Boolean) {
        val player = currentMediaPlayer ?: return
        if (!prepared) {
            pauseOnPrepare = true
            return
        }
        player.pause()
        refreshProgress()
        if (!transient) {
            audioFocusProvider.abandonFocus()
        }
        setState(PlaybackState.PAUSED)
    }

    override fun togglePlayPause() {
        val state = playlistManager.currentPlaybackState
        if (state == PlaybackState.PLAYING || (state == PlaybackState.PREPARING && !pauseOnPrepare)) {
            pause(false)
        } else {
            play()
        }
    }

    override fun stop() {
        refreshProgress()
        mediaProgressPoll.stop()
        currentMediaPlayer?.stop()
        currentMediaPlayer = null
        prepared = false
        audioFocusProvider.abandonFocus()
        setState(PlaybackState.STOPPED)
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        serviceCallbacks?.endForeground(true)
        serviceCallbacks?.stop()
    }

    override fun next() {
        if (playlistManager.next() != null) {
            startItemPlayback(0, false)
        }
    }

    override fun previous() {
        if (playlistManager.previous() != null) {
            startItemPlayback(0, false)
        }
    }

    override fun seek(positionMillis: Long) {
        currentMediaPlayer?.seekTo(positionMillis)
    }

    override fun updateMediaControls() {
        val callbacks = serviceCallbacks ?: return
        val item = currentPlaylistItem ?: return
        val state = playlistManager.currentPlaybackState

        mediaInfo.title = item.title ?: ""
        mediaInfo.album = item.album ?: ""
        mediaInfo.artist = item.artist ?: ""
        mediaInfo.appIcon = imageProvider.notificationIconRes
        mediaInfo.largeNotificationIcon = imageProvider.largeNotificationImage
        mediaInfo.artwork = imageProvider.remoteViewArtwork
        mediaInfo.mediaState.isLoading = state == PlaybackState.PREPARING
        mediaInfo.mediaState.isPlaying = state == PlaybackState.PLAYING ||
                (state == PlaybackState.PREPARING && !pauseOnPrepare)

        mediaSessionProvider.update(mediaInfo)
        mediaControlsProvider.update(mediaInfo, mediaSessionProvider.get())
        if (state == PlaybackState.STOPPED) {
            return
        }

        val notification = notificationProvider.buildNotification(mediaInfo, mediaSessionProvider.get(), serviceClass)
        if (mediaInfo.mediaState.isPlaying || state == PlaybackState.PREPARING) {
            // Also while loading an item that starts paused: a service started for the
            // foreground must go there at once
            callbacks.runAsForeground(NOTIFICATION_ID, notification)
        } else {
            callbacks.endForeground(false)
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        }
    }

    override fun onRemoteMediaPlayerConnectionChange(mediaPlayer: MediaPlayerApi<I>, state: MediaPlayerApi.RemoteConnectionState) {
        val item = currentPlaylistItem ?: return
        val handOver = if (state == MediaPlayerApi.RemoteConnectionState.CONNECTED) {
            mediaPlayer !== currentMediaPlayer && mediaPlayer.handlesItem(item)
        } else {
            mediaPlayer === currentMediaPlayer
        }
        if (handOver) {
            refreshProgress()
            startItemPlayback(progress.position, !isPlaying)
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayerApi<I>) {
        prepared = true
        if (seekOnPrepare > 0) {
            mediaPlayer.seekTo(seekOnPrepare)
        }
        // The start position is reported before the player's seek completes
        progress.update(seekOnPrepare, mediaPlayer.bufferedPercent, mediaPlayer.duration)
        mediaProgressPoll.start()
        if (pauseOnPrepare) {
            setState(PlaybackState.PAUSED)
        } else {
            play()
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayerApi<I>) {
        if (playlistManager.next() != null) {
            startItemPlayback(0, false)
        } else {
            stop()
        }
    }

    override fun onSeekComplete(mediaPlayer: MediaPlayerApi<I>) {
        onProgressPoll()
    }

    override fun onError(mediaPlayer: MediaPlayerApi<I>): Boolean {
        mediaProgressPoll.stop()
        mediaPlayer.stop()
        currentMediaPlayer = null
        prepared = false
        audioFocusProvider.abandonFocus()
        setState(PlaybackState.ERROR)
        return true
    }

    private fun setState(state: PlaybackState) {
        playlistManager.onPlaybackStateChanged(state)
        updateMediaControls()
    }

    private fun onProgressPoll() {
        refreshProgress()
        playlistManager.onProgressUpdated(progress)
    }

    private fun refreshProgress() {
        val player = currentMediaPlayer
        if (player != null && prepared) {
            progress.update(player.currentPosition, player.bufferedPercent, player.duration)
        }
    }

    companion object {
        const val NOTIFICATION_ID = 1564
    }
}
