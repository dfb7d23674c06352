// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.image

import android.graphics.Bitmap
import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * Icons and images for the notification and the media session.
 */
interface ImageProvider<I : PlaylistItem> {

    val notificationIconRes: Int

    val remoteViewIconRes: Int

    val largeNotificationImage: Bitmap?

    val remoteViewArtwork: Bitmap?

    /**
     * Called when the current item changes.
     */
    fun updateImages(playlistItem: I)
}
