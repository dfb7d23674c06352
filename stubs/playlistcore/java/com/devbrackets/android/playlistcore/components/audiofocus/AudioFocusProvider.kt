// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.audiofocus

import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler

interface AudioFocusProvider<I : PlaylistItem> {

    /**
     * The handler that is paused and resumed as focus is lost and regained.
     */
    fun setPlaylistHandler(playlistHandler: PlaylistHandler<I>)

    fun requestFocus(): Boolean

    fun abandonFocus(): Boolean
}
