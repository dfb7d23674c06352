// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.data

/**
 * Intent actions and extras the playlist service handles.
 */
object RemoteActions {
    private const val PREFIX = "com.devbrackets.android.playlistcore.action."

    const val ACTION_START_SERVICE = PREFIX + "START_SERVICE"
    const val ACTION_PLAY_PAUSE = PREFIX + "PLAY_PAUSE"
    const val ACTION_STOP = PREFIX + "STOP"
    const val ACTION_NEXT = PREFIX + "NEXT"
    const val ACTION_PREVIOUS = PREFIX + "PREVIOUS"
    const val ACTION_SEEK_ENDED = PREFIX + "SEEK_ENDED"

    /** Long, in milliseconds */
    const val ACTION_EXTRA_SEEK_POSITION = PREFIX + "EXTRA_SEEK_POSITION"

    /** Boolean */
    const val ACTION_EXTRA_START_PAUSED = PREFIX + "EXTRA_START_PAUSED"
}
