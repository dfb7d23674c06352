/*
 * Extends the library's default playlist handler for MediaItem playback. Seeks go straight to the
 * current player, the progress poll delay is set before the base setup runs, and seek-complete
 * events are ignored. When an item finishes, it is marked completed in Playcast storage and passed
 * to the Playcast completion listener before the base completion logic runs.
 */
package br.com.solnevel.playcast.handler

import android.app.Service
import android.content.Context

import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.Playcast
import br.com.solnevel.playcast.manager.PlaylistManager

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.components.audiofocus.AudioFocusProvider
import com.devbrackets.android.playlistcore.components.image.ImageProvider
import com.devbrackets.android.playlistcore.components.mediacontrols.MediaControlsProvider
import com.devbrackets.android.playlistcore.components.mediasession.MediaSessionProvider
import com.devbrackets.android.playlistcore.components.notification.PlaylistNotificationProvider
import com.devbrackets.android.playlistcore.components.playlisthandler.DefaultPlaylistHandler
import com.devbrackets.android.playlistcore.listener.ServiceCallbacks

class PlaycastPlaylistHandler(context: Context,
                              serviceClass: Class<out Service>,
                              playlistManager: PlaylistManager,
                              imageProvider: ImageProvider<MediaItem>,
                              notificationProvider: PlaylistNotificationProvider,
                              mediaSessionProvider: MediaSessionProvider,
                              mediaControlsProvider: MediaControlsProvider,
                              audioFocusProvider: AudioFocusProvider<MediaItem>,
                              listener: DefaultPlaylistHandler.Listener<MediaItem>?)
    : DefaultPlaylistHandler<MediaItem, PlaylistManager>(context,
    serviceClass,
    playlistManager,
    imageProvider,
    notificationProvider,
    mediaSessionProvider,
    mediaControlsProvider,
    audioFocusProvider,
    listener) {

    /**
     * Replaces the base seek entirely; when no media player is current the call does nothing.
     */
    override fun seek(positionMillis: Long) {
        currentMediaPlayer?.seekTo(positionMillis)
    }

    override fun setup(serviceCallbacks: ServiceCallbacks) {
        // Set ahead of super.setup so the new delay is already in place while the base setup runs.
        mediaProgressPoll.progressPollDelay = 1000
        super.setup(serviceCallbacks)
    }

    /**
     * The empty body keeps the base class's seek-complete handling from running.
     */
    override fun onSeekComplete(mediaPlayer: MediaPlayerApi<MediaItem>) {
    }

    override fun onCompletion(mediaPlayer: MediaPlayerApi<MediaItem>) {
        // The item is read before delegating to super, so storage and the listener see the item
        // that was playing when completion fired.
        val mediaItem = currentPlaylistItem
        // With no current item nothing is stored or reported, but the base completion still runs.
        if (mediaItem != null) {
            Playcast.storage.setMediaCompleted(mediaItem.id)
            Playcast.mediaItemCompleteListener?.onMediaCompleted(mediaItem)
        }
        super.onCompletion(mediaPlayer)
    }

}
