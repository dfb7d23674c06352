// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.listener

import com.devbrackets.android.playlistcore.data.MediaProgress

/**
 * Told of the playback position about once a poll interval, on the main thread. Returning true
 * stops the remaining listeners from being told.
 */
fun interface ProgressListener {

    fun onProgressUpdated(mediaProgress: MediaProgress): Boolean
}
