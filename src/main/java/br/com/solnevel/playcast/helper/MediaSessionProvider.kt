/*
 * Rebuilds the media session's state on each update. It reapplies the button and transport-control
 * flags and this provider as callback, then publishes fresh metadata taken from the MediaInfo.
 */
package br.com.solnevel.playcast.helper

import android.app.Service
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import com.devbrackets.android.playlistcore.components.mediasession.DefaultMediaSessionProvider
import com.devbrackets.android.playlistcore.data.MediaInfo

/**
 * A media session provider which publishes the current item's title, album, artist,
 * app icon and artwork as the session metadata
 */
class MediaSessionProvider(
        context: Context,
        serviceClass: Class<out Service>) : DefaultMediaSessionProvider(context, serviceClass) {

    override fun update(mediaInfo: MediaInfo) {
        // Flags and callback are reapplied on every update, not only once.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.setCallback(this)
        val metaData = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaInfo.album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaInfo.artist)

        // decodeResource returns null when the resource cannot be decoded, and the display icon
        // key is then left out.
        val appIconBitmap = BitmapFactory.decodeResource(context.resources, mediaInfo.appIcon)
        if (appIconBitmap != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, appIconBitmap)
        }

        val artworkBitmap = mediaInfo.artwork
        // A recycled bitmap no longer holds pixel data, so it is skipped.
        if (artworkBitmap != null && !artworkBitmap.isRecycled) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mediaInfo.artwork)
        }

        // The whole metadata record is replaced, so an icon or artwork left out this time is
        // absent from the session.
        mediaSession.setMetadata(metaData.build())
    }

}
