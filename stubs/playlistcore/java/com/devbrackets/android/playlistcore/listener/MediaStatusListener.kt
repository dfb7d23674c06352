// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.listener

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * What a player reports back to the playlist handler.
 */
interface MediaStatusListener<I : PlaylistItem> {

    fun onPrepared(mediaPlayer: MediaPlayerApi<I>)

    fun onCompletion(mediaPlayer: MediaPlayerApi<I>)

    fun onSeekComplete(mediaPlayer: MediaPlayerApi<I>)

    fun onError(mediaPlayer: MediaPlayerApi<I>): Boolean
}
