// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.audiofocus

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler

/**
 * Pauses on a loss of audio focus; after a short (transient) loss, playback resumes when focus
 * comes back.
 */
class DefaultAudioFocusProvider<I : PlaylistItem>(context: Context) : AudioFocusProvider<I>,
    AudioManager.OnAudioFocusChangeListener {

    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .build())
        .setOnAudioFocusChangeListener(this)
        .build()
    private var playlistHandler: PlaylistHandler<I>? = null
    private var resumeOnGain = false

    override fun setPlaylistHandler(playlistHandler: PlaylistHandler<I>) {
        this.playlistHandler = playlistHandler
    }

    override fun requestFocus(): Boolean {
        return AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus(): Boolean {
        resumeOnGain = false
        return AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun onAudioFocusChange(focusChange: Int) {
        val handler = playlistHandler ?: return
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (resumeOnGain) {
                resumeOnGain = false
                handler.play()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (handler.isPlaying) {
                resumeOnGain = true
                handler.pause(true)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                resumeOnGain = false
                handler.pause(false)
            }
        }
    }
}
