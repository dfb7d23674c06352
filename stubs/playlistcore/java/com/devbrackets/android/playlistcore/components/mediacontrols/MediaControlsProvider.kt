// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.mediacontrols

import android.support.v4.media.session.MediaSessionCompat
import com.devbrackets.android.playlistcore.data.MediaInfo

/**
 * Publishes the playback state that lock screens, headsets and other controllers act on.
 */
interface MediaControlsProvider {

    fun update(mediaInfo: MediaInfo, mediaSession: MediaSessionCompat)
}
