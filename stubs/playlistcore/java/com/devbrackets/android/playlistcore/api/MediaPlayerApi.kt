// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.api

import com.devbrackets.android.playlistcore.listener.MediaStatusListener

/**
 * A player the playlist handler can hand an item to. Positions are in milliseconds.
 */
interface MediaPlayerApi<I : PlaylistItem> {

    enum class RemoteConnectionState {
        NOT_CONNECTED,
        CONNECTED
    }

    val isPlaying: Boolean

    val currentPosition: Long

    val duration: Long

    /**
     * 0..100
     */
    val bufferedPercent: Int

    fun handlesItem(item: I): Boolean

    /**
     * Loads the item; the status listener's onPrepared follows.
     */
    fun playItem(item: I)

    fun play()

    fun pause()

    fun stop()

    fun release()

    fun seekTo(milliseconds: Long)

    fun setMediaStatusListener(listener: MediaStatusListener<I>)
}
