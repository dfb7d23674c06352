// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.data

/**
 * Playback position and duration in milliseconds, and how much is buffered (0..100).
 */
class MediaProgress(position: Long, bufferPercent: Int, duration: Long) {
    var position = position
        private set
    var bufferPercent = bufferPercent
        private set
    var duration = duration
        private set

    /**
     * The buffered part as a fraction, 0..1.
     */
    val bufferPercentFloat: Float
        get() = bufferPercent / 100f

    fun update(position: Long, bufferPercent: Int, duration: Long) {
        this.position = position
        this.bufferPercent = bufferPercent
        this.duration = duration
    }
}
