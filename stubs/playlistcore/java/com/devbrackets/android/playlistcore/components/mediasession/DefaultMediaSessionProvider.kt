// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.mediasession

import android.app.Service
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import com.devbrackets.android.playlistcore.data.RemoteActions

/**
 * Owns the media session and turns its transport callbacks (media buttons, lock screen, other
 * controllers) into the service's remote actions. Subclasses publish the metadata in update.
 */
abstract class DefaultMediaSessionProvider(
    protected val context: Context,
    protected val serviceClass: Class<out Service>
) : MediaSessionCompat.Callback(), MediaSessionProvider {

    protected val mediaSession = MediaSessionCompat(context, "PlaylistCore")

    override fun get(): MediaSessionCompat = mediaSession

    override fun release() {
        mediaSession.release()
    }

    override fun onPlay() = sendAction(RemoteActions.ACTION_PLAY_PAUSE)

    override fun onPause() = sendAction(RemoteActions.ACTION_PLAY_PAUSE)

    override fun onStop() = sendAction(RemoteActions.ACTION_STOP)

    override fun onSkipToNext() = sendAction(RemoteActions.ACTION_NEXT)

    override fun onSkipToPrevious() = sendAction(RemoteActions.ACTION_PREVIOUS)

    override fun onSeekTo(pos: Long) = sendAction(RemoteActions.ACTION_SEEK_ENDED, pos)

    private fun sendAction(action: String, seekPosition: Long = 0) {
        val intent = Intent(context, serviceClass).setAction(action)
        intent.putExtra(RemoteActions.ACTION_EXTRA_SEEK_POSITION, seekPosition)
        context.startService(intent)
    }
}
