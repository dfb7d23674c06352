// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.data

enum class PlaybackState {
    RETRIEVING,
    PREPARING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR
}
