package br.com.solnevel.playcast.helper

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.PowerManager

import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.Playcast

import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.listener.MediaStatusListener

/**
 * Plays items on this device with android.media.MediaPlayer: the downloaded file when there is
 * one, else the stream.
 */
class AudioApi(private val context: Context) : MediaPlayerApi<MediaItem>,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

    private var mediaPlayer: MediaPlayer? = null
    private var statusListener: MediaStatusListener<MediaItem>? = null
    private var prepared = false

    override var bufferedPercent = 0
        private set

    override val isPlaying: Boolean
        get() = prepared && mediaPlayer?.isPlaying == true

    override val currentPosition: Long
        get() = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0 else 0

    override val duration: Long
        get() = if (prepared) mediaPlayer?.duration?.toLong() ?: 0 else 0

    override fun handlesItem(item: MediaItem) = true

    override fun playItem(item: MediaItem) {
        val player = mediaPlayer ?: MediaPlayer().also {
            it.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
            it.setOnPreparedListener(this)
            it.setOnCompletionListener(this)
            it.setOnErrorListener(this)
            it.setOnSeekCompleteListener(this)
            it.setOnBufferingUpdateListener(this)
            mediaPlayer = it
        }
        prepared = false
        player.reset()
        try {
            if (item.getDownloaded()) {
                bufferedPercent = 100
                player.setDataSource(item.downloadedMediaUri)
            } else {
                bufferedPercent = 0
                player.setDataSource(context, Uri.parse(item.mediaUrl), mapOf("User-Agent" to Playcast.userAgent))
            }
            player.prepareAsync()
        } catch (e: Exception) {
            statusListener?.onError(this)
        }
    }

    override fun play() {
        if (prepared) {
            mediaPlayer?.start()
        }
    }

    override fun pause() {
        if (prepared) {
            mediaPlayer?.pause()
        }
    }

    override fun stop() {
        prepared = false
        mediaPlayer?.reset()
    }

    override fun release() {
        prepared = false
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Kept within the media.
     */
    override fun seekTo(milliseconds: Long) {
        if (prepared) {
            val end = duration
            val position = if (end > 0) milliseconds.coerceIn(0, end) else milliseconds.coerceAtLeast(0)
            mediaPlayer?.seekTo(position.toInt())
        }
    }

    override fun setMediaStatusListener(listener: MediaStatusListener<MediaItem>) {
        statusListener = listener
    }

    override fun onPrepared(mp: MediaPlayer) {
        prepared = true
        statusListener?.onPrepared(this)
    }

    override fun onCompletion(mp: MediaPlayer) {
        statusListener?.onCompletion(this)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        prepared = false
        return statusListener?.onError(this) ?: false
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        statusListener?.onSeekComplete(this)
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        bufferedPercent = percent
    }
}
