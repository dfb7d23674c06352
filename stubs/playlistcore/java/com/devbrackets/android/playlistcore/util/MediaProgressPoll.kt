// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.util

import android.os.Handler
import android.os.Looper

/**
 * Runs the callback on the main thread every progressPollDelay milliseconds between start and
 * stop.
 */
class MediaProgressPoll(private val callback: () -> Unit) {
    var progressPollDelay: Long = 1000

    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            callback()
            handler.postDelayed(this, progressPollDelay)
        }
    }

    fun start() {
        if (!running) {
            running = true
            handler.postDelayed(tick, progressPollDelay)
        }
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
