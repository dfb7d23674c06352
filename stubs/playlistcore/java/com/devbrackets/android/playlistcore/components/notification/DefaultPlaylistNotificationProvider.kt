// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.components.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.devbrackets.android.playlistcore.data.MediaInfo
import com.devbrackets.android.playlistcore.data.RemoteActions

/**
 * The parts of a media notification that subclasses build on: the channel, the service
 * intents of its actions and the media style.
 */
abstract class DefaultPlaylistNotificationProvider(protected val context: Context) : PlaylistNotificationProvider {

    /**
     * Opened when the notification is tapped.
     */
    protected abstract val clickPendingIntent: PendingIntent?

    protected abstract fun setActions(builder: NotificationCompat.Builder, info: MediaInfo, serviceClass: Class<out Service>)

    protected fun createPendingIntent(serviceClass: Class<out Service>, action: String): PendingIntent {
        val intent = Intent(context, serviceClass).setAction(action)
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    @RequiresApi(26)
    protected open fun buildNotificationChannel() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * The first three actions show in the compact view.
     */
    protected open fun buildMediaStyle(mediaSession: MediaSessionCompat, serviceClass: Class<out Service>): MediaStyle {
        return MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0, 1, 2)
            .setShowCancelButton(true)
            .setCancelButtonIntent(createPendingIntent(serviceClass, RemoteActions.ACTION_STOP))
    }

    companion object {
        private const val CHANNEL_ID = "PlaylistCoreMediaNotificationChannel"
    }
}
