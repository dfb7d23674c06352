// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.manager

import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.data.PlaylistItemChange
import com.devbrackets.android.playlistcore.data.RemoteActions
import com.devbrackets.android.playlistcore.listener.PlaylistListener
import com.devbrackets.android.playlistcore.listener.ProgressListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the playlist, the current position and the last state and progress that the playlist
 * service reported, tells the registered listeners of them, and sends the service its actions.
 */
abstract class ListPlaylistManager<I : PlaylistItem>(
    protected val application: Application,
    val mediaServiceClass: Class<out Service>
) {
    protected var playPausePendingIntent: PendingIntent? = null
    protected var seekEndedIntent: Intent? = null

    init {
        constructControlIntents(mediaServiceClass, application)
    }

    /**
     * Set by whoever starts a playlist; opaque to the manager.
     */
    var id: Long = 0

    /**
     * The players the service may choose from, the first that handles an item plays it.
     */
    val mediaPlayers: MutableList<MediaPlayerApi<I>> = ArrayList()

    var items: List<I>? = null
        private set

    /**
     * -1 when no item is selected.
     */
    var currentPosition = -1
        private set

    var currentPlaybackState = PlaybackState.STOPPED
        private set

    var currentProgress: MediaProgress? = null
        internal set

    var currentItemChange: PlaylistItemChange<I>? = null
        private set

    private val playlistListeners = CopyOnWriteArrayList<PlaylistListener<I>>()
    private val progressListeners = CopyOnWriteArrayList<ProgressListener>()

    val itemCount: Int
        get() = items?.size ?: 0

    val currentItem: I?
        get() = getItem(currentPosition)

    val isNextAvailable: Boolean
        get() = currentPosition + 1 < itemCount

    val isPreviousAvailable: Boolean
        get() = currentPosition > 0

    fun getItem(position: Int): I? = items?.getOrNull(position)

    protected open fun constructControlIntents(mediaServiceClass: Class<out Service>, application: Application) {
        playPausePendingIntent = createPendingIntent(application, mediaServiceClass, RemoteActions.ACTION_PLAY_PAUSE)
        seekEndedIntent = Intent(application, mediaServiceClass).setAction(RemoteActions.ACTION_SEEK_ENDED)
    }

    protected fun createPendingIntent(application: Application, serviceClass: Class<out Service>, action: String): PendingIntent {
        val intent = Intent(application, serviceClass).setAction(action)
        return PendingIntent.getService(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    protected fun sendPendingIntent(pendingIntent: PendingIntent?) {
        try {
            pendingIntent?.send()
        } catch (e: PendingIntent.CanceledException) {
            // Nothing to deliver to
        }
    }

    /**
     * Replaces the playlist with a copy of items and selects startPosition. Nothing is played.
     */
    open fun setParameters(items: List<I>?, startPosition: Int) {
        this.items = items?.let { ArrayList(it) }
        currentPosition = startPosition
    }

    /**
     * Starts the service on the current item.
     */
    abstract fun play(seekPosition: Long, startPaused: Boolean)

    fun isPlayingItem(item: I?): Boolean {
        val current = currentItem
        return item != null && current != null && current.id == item.id
    }

    fun invokePausePlay() = sendPendingIntent(playPausePendingIntent)

    fun invokeSeekEnded(seekPosition: Long) {
        seekEndedIntent?.let {
            it.putExtra(RemoteActions.ACTION_EXTRA_SEEK_POSITION, seekPosition)
            application.startService(it)
        }
    }

    /**
     * Selects the next item; null, with nothing changed, at the end of the list.
     */
    fun next(): I? {
        if (!isNextAvailable) {
            return null
        }
        currentPosition++
        return currentItem
    }

    fun previous(): I? {
        if (!isPreviousAvailable) {
            return null
        }
        currentPosition--
        return currentItem
    }

    open fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        currentPlaybackState = playbackState
        return playlistListeners.any { it.onPlaybackStateChanged(playbackState) }
    }

    open fun onPlaylistItemChanged(currentItem: I?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        currentItemChange = PlaylistItemChange(currentItem, hasNext, hasPrevious)
        return playlistListeners.any { it.onPlaylistItemChanged(currentItem, hasNext, hasPrevious) }
    }

    open fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        currentProgress = mediaProgress
        return progressListeners.any { it.onProgressUpdated(mediaProgress) }
    }

    fun registerPlaylistListener(listener: PlaylistListener<I>) {
        playlistListeners.add(listener)
    }

    fun unRegisterPlaylistListener(listener: PlaylistListener<I>) {
        playlistListeners.remove(listener)
    }

    fun registerProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun unRegisterProgressListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }
}
