package br.com.solnevel.playcast.helper.cast

import android.content.Context

import br.com.solnevel.playcast.MediaItem

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.listener.MediaStatusListener

/**
 * Stand-in for the Cast (remote device) player: no Cast device or Cast framework is part of this
 * build, so it never connects and handles no item, and playback stays on AudioApi.
 */
@Suppress("UNUSED_PARAMETER")
class CastMediaPlayer(
    context: Context,
    connectionChangeListener: OnConnectionChangeListener,
    mediaInfoChangeListener: OnMediaInfoChangeListener
) : MediaPlayerApi<MediaItem> {

    interface OnConnectionChangeListener {
        fun onCastMediaPlayerConnectionChange(castMediaPlayer: CastMediaPlayer, connectionState: MediaPlayerApi.RemoteConnectionState)
    }

    interface OnMediaInfoChangeListener {
        fun onMediaInfoChange(castMediaPlayer: CastMediaPlayer)
    }

    override val isPlaying = false
    override val currentPosition = 0L
    override val duration = 0L
    override val bufferedPercent = 0

    override fun handlesItem(item: MediaItem) = false

    override fun playItem(item: MediaItem) {}

    override fun play() {}

    override fun pause() {}

    override fun stop() {}

    override fun release() {}

    override fun seekTo(milliseconds: Long) {}

    override fun setMediaStatusListener(listener: MediaStatusListener<MediaItem>) {}
}
