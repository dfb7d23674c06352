// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.mediasession

import android.support.v4.media.session.MediaSessionCompat
import com.devbrackets.android.playlistcore.data.MediaInfo

interface MediaSessionProvider {

    fun get(): MediaSessionCompat

    /**
     * Publishes the current item's information.
     */
    fun update(mediaInfo: MediaInfo)

    fun release()
}
