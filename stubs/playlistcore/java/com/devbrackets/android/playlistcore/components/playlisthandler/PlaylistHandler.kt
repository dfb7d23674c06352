// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.playlisthandler

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.listener.ServiceCallbacks

/**
 * What the playlist service hands its actions to.
 */
abstract class PlaylistHandler<I : PlaylistItem> {

    abstract val isPlaying: Boolean

    abstract fun setup(serviceCallbacks: ServiceCallbacks)

    abstract fun tearDown()

    /**
     * Plays the playlist manager's current item from positionMillis.
     */
    abstract fun startItemPlayback(positionMillis: Long, startPaused: Boolean)

    abstract fun play()

    /**
     * A transient pause (a short loss of audio focus) keeps the focus request.
     */
    abstract fun pause(transient: Boolean)

    abstract fun togglePlayPause()

    abstract fun stop()

    abstract fun next()

    abstract fun previous()

    abstract fun seek(positionMillis: Long)

    /**
     * Rebuilds the notification and the media session from the current item and state.
     */
    abstract fun updateMediaControls()

    abstract fun onRemoteMediaPlayerConnectionChange(mediaPlayer: MediaPlayerApi<I>, state: MediaPlayerApi.RemoteConnectionState)
}
