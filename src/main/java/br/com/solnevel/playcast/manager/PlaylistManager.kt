/*
 * Extends the playlist library's list manager for MediaItem so that it can send seek commands to
 * MediaService, start playback as a foreground service, insert a tapped item after the current
 * one, and tell registered listeners when the list changes. setParameters carries every list
 * update and then notifies the weak listener list under a fair lock. Playback state changes write
 * the current item's progress to Playcast.storage before the base handling runs. The seek intents
 * are built in constructControlIntents, and the invoke methods use whatever that step stored.
 */
package br.com.solnevel.playcast.manager

import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.Playcast
import br.com.solnevel.playcast.interfaces.PlaylistItemsListener
import br.com.solnevel.playcast.service.MediaService

import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.data.RemoteActions
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

class PlaylistManager(application: Application) :
    ListPlaylistManager<MediaItem>(application, MediaService::class.java) {
    /**
     * The seek fields stay null until constructControlIntents fills them, and a null one is passed
     * to sendPendingIntent unchanged.
     */
    protected var seekForward30SIntent: PendingIntent? = null
    protected var seekForward15SIntent: PendingIntent? = null
    protected var seekBackward15SIntent: PendingIntent? = null
    /**
     * This one Intent is reused, so each absolute seek overwrites the position extra left by the
     * one before.
     */
    protected var seekIntent: Intent? = null

    /**
     * Weak references keep a listener from being held alive by this manager, and cleared entries
     * are pruned during unregistering and notifying.
     */
    protected var itemChangeListeners: MutableList<WeakReference<PlaylistItemsListener>> = LinkedList()
    protected var itemChangeListenersLock: ReentrantLock = ReentrantLock(true)

    protected override fun constructControlIntents(mediaServiceClass: Class<out Service?>, application: Application) {
        super.constructControlIntents(mediaServiceClass, application)
        seekIntent = Intent(application, mediaServiceClass).apply {
            action = "br.com.solnevel.playcast.seek"
        }

        seekForward30SIntent = createPendingIntent(application, mediaServiceClass, "br.com.solnevel.playcast.seek_forward_30")
        seekForward15SIntent = createPendingIntent(application, mediaServiceClass, "br.com.solnevel.playcast.seek_forward_15")
        seekBackward15SIntent = createPendingIntent(application, mediaServiceClass, "br.com.solnevel.playcast.seek_backward_15")
    }

    fun invokeSeekForward30S() = sendPendingIntent(seekForward30SIntent)

    fun invokeSeekForward15S() = sendPendingIntent(seekForward15SIntent)

    fun invokeSeekBackward15S() = sendPendingIntent(seekBackward15SIntent)

    fun invokeSeekAbsolute(seekPosition: Int) {
        // If the intents were never built, the seek is silently dropped.
        seekIntent?.let {
            it.putExtra("br.com.solnevel.playcast.seek_position", seekPosition)
            application.startService(it)
        }
    }

    /**
     * Keeps the current position; item listeners are notified.
     */
    fun setParameters(items: List<MediaItem>) {
        setParameters(items, currentPosition)
    }

    /**
     * Listeners see the new list once the base has applied it, with its current position.
     */
    override fun setParameters(items: List<MediaItem>?, startPosition: Int) {
        super.setParameters(items, startPosition)
        onPlaylistItemsUpdated(items)
    }

    public override fun play(seekPosition: Long, startPaused: Boolean) {
        // With no current item there is nothing to start, so no intent is sent.
        if (currentItem == null)
            return

        Intent(application, mediaServiceClass).apply {
            action = RemoteActions.ACTION_START_SERVICE
            putExtra(RemoteActions.ACTION_EXTRA_SEEK_POSITION, seekPosition)
            putExtra(RemoteActions.ACTION_EXTRA_START_PAUSED, startPaused)
        }.also {
            // startForegroundService is used so the service can start while the app is not in the
            // foreground.
            ContextCompat.startForegroundService(application, it)
        }
    }

    fun playPauseMedia(
        mediaItem: MediaItem,
        seekPosition: Long,
        forcePause: Boolean = false
    ) {
        val state = currentPlaybackState

        // A STOPPED or ERROR item is treated as not playing, so tapping it re-inserts and restarts
        // it instead of toggling.
        if (isPlayingItem(mediaItem) && state != PlaybackState.STOPPED && state != PlaybackState.ERROR) {
            Log.d("PLAYER", "playPauseMedia: 1")
            // With forcePause, a tap on the item that is already playing does nothing.
            if (!forcePause) {
                invokePausePlay()
            }
        }
        else {
            Log.d("PLAYER", "playPauseMedia: 2")
            // This is a copy, so inserting here changes nothing until setParameters applies it.
            val mediaItems = mediaItems
            // With currentPosition -1 and 3 items, the new item is appended at 3; with
            // currentPosition 1 it goes in at 2, just after the current item.
            var position = if (currentPosition == -1) {
                mediaItems.size
            } else {
                currentPosition + 1
            }

            // Example: currentPosition 0 with an empty list gives 1, which add would reject, so it
            // is reset to 0.
            if (mediaItems.isEmpty() && position > 0) {
                position = 0
            }

            mediaItems.add(position, mediaItem)
            setParameters(mediaItems, position)
            // forcePause becomes startPaused, so a forced call loads the item without playing it.
            play(seekPosition, forcePause)
        }
    }

    val mediaItems: ArrayList<MediaItem>
        get() {
            // A null base list yields an empty copy, never null.
            val items = items ?: ArrayList()
            return ArrayList(items)
        }

    fun registerPlaylistItemChangedListener(listener: PlaylistItemsListener) {
        itemChangeListenersLock.lock()
        itemChangeListeners.add(WeakReference(listener))
        itemChangeListenersLock.unlock()
    }

    fun unRegisterPlaylistItemChangedListener(listener: PlaylistItemsListener) {
        itemChangeListenersLock.lock()
        val iterator = itemChangeListeners.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next().get()
            // A cleared reference is removed in the same pass as the listener being unregistered.
            if (value == null || value == listener) {
                iterator.remove()
            }
        }
        itemChangeListenersLock.unlock()
    }

    /**
     * Stops at the first listener that returns true and returns true; otherwise returns false
     * after every live listener has been called.
     */
    fun onPlaylistItemsUpdated(items: List<MediaItem>?): Boolean {
        itemChangeListenersLock.lock()
        try {
            val iterator = itemChangeListeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next().get()
                if (listener == null) {
                    iterator.remove()
                    continue
                }
                // items must be non-null once a live listener is reached, or the non-null
                // assertion throws.
                if (listener.onPlaylistItemsChanged(items!!)) {
                    return true
                }
            }
            return false
        } finally {
            // Also when a listener throws, so the lock is never left held.
            itemChangeListenersLock.unlock()
        }
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        if (playbackState == PlaybackState.ERROR) {
            Toast.makeText(application, "Houve um erro na reprodução da mídia", Toast.LENGTH_SHORT).show()
        }

        // Progress is saved on play, pause and stop, so storage holds a recent position whenever
        // playback changes.
        if (playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.STOPPED || playbackState == PlaybackState.PAUSED) {
            val currentItem = currentItem
            if (currentItem != null)
                saveMediaProgress(currentItem)
        }

        // The save happens before the base class handles the state, and the base class's result is
        // returned unchanged.
        return super.onPlaybackStateChanged(playbackState)
    }

    private fun saveMediaProgress(media: MediaItem) {
        val progress = currentProgress

        // Nothing is saved until a positive duration is known, such as before the media has
        // loaded.
        if (progress != null && progress.duration > 0) {
            Playcast.storage.updateMediaProgress(media.id, progress.position, progress.duration)

            Playcast.mediaProgressSavedListener?.onMediaProgressSaved(media, progress)
        }
    }

    fun setCurrentMediaId(mediaId: Long) {
        Playcast.storage.setCurrentMediaId(mediaId)
    }

    /**
     * Reads back the id stored through setCurrentMediaId.
     */
    fun getLastMediaPlayedId(): Long {
        return Playcast.storage.getCurrentMediaId()
    }
}
