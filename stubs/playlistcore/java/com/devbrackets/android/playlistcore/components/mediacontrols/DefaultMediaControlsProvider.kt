// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.mediacontrols

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.devbrackets.android.playlistcore.data.MediaInfo

/**
 * Sets the session's playback state and the transport actions it accepts, and makes it active so
 * that media buttons reach it.
 */
open class DefaultMediaControlsProvider(protected val context: Context) : MediaControlsProvider {

    override fun update(mediaInfo: MediaInfo, mediaSession: MediaSessionCompat) {
        val state = when {
            mediaInfo.mediaState.isLoading -> PlaybackStateCompat.STATE_BUFFERING
            mediaInfo.mediaState.isPlaying -> PlaybackStateCompat.STATE_PLAYING
            else -> PlaybackStateCompat.STATE_PAUSED
        }
        mediaSession.setPlaybackState(PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
            .build())
        mediaSession.isActive = true
    }
}
