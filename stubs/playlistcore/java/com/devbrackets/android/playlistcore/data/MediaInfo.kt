// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.data

import android.graphics.Bitmap
import androidx.annotation.DrawableRes

/**
 * What the notification and the media session show of the current item.
 */
class MediaInfo {
    var title = ""
    var album = ""
    var artist = ""

    @DrawableRes
    var appIcon = 0
    var largeNotificationIcon: Bitmap? = null
    var artwork: Bitmap? = null

    val mediaState = MediaState()

    class MediaState {
        var isPlaying = false
        var isLoading = false
    }
}
