/*
 * Builds the playback notification. It creates a channel on Android O and later, sets the title
 * and an album/artist line, and takes the tap intent from a provider. Dismissing the notification
 * and the close action both send the library's stop action. The four actions are seek back,
 * play/pause, seek forward and close. The notification is ongoing only while media is playing.
 */
package br.com.solnevel.playcast.helper

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat

import br.com.solnevel.playcast.Playcast
import br.com.solnevel.playcast.R
import br.com.solnevel.playcast.interfaces.PlayerNotificationClickIntentProvider

import com.devbrackets.android.playlistcore.components.notification.DefaultPlaylistNotificationProvider
import com.devbrackets.android.playlistcore.data.MediaInfo
import com.devbrackets.android.playlistcore.data.RemoteActions

class PlaylistNotificationProvider(
        context: Context
) : DefaultPlaylistNotificationProvider(context) {

    /**
     * Copied from Playcast when this provider is constructed, so a later change in Playcast does
     * not reach an existing instance unless this property is reassigned; null leaves the
     * notification without a tap intent.
     */
    var clickIntentProvider: PlayerNotificationClickIntentProvider? = Playcast.playerNotificationClickIntentProvider;

    override val clickPendingIntent: PendingIntent?
        get() {
            // Evaluated on each read, so every notification build asks the provider for a fresh
            // intent.
            return this.clickIntentProvider?.onPlayerNotificationClickIntentProvider();
        }

    override fun setActions(builder: NotificationCompat.Builder,
                            info: MediaInfo,
                            serviceClass: Class<out Service>) {
        val state = info.mediaState

        // The seek actions send custom action strings, not RemoteActions constants, to
        // serviceClass through createPendingIntent.
        builder.addAction(R.drawable.ic_rewind_15_large,
                context.resources.getString(R.string.notification_action_seek_backward_15s),
                createPendingIntent(serviceClass, "br.com.solnevel.playcast.seek_backward_15"))

        val clickText: String
        val clickIcon: Int
        // The text follows only isPlaying, while the icon also depends on loading. For example,
        // playing while loading shows the disabled pause icon, and paused while not loading shows
        // the normal play icon.
        if (state.isPlaying) {
            clickText = context.resources.getString(R.string.playlistcore_default_notification_pause)
            clickIcon = if (state.isLoading) R.drawable.playlistcore_notification_pause_disabled else R.drawable.playlistcore_notification_pause
        } else {
            clickText = context.resources.getString(R.string.playlistcore_default_notification_play)
            clickIcon = if (state.isLoading) R.drawable.playlistcore_notification_play_disabled else R.drawable.playlistcore_notification_play
        }

        builder.addAction(clickIcon,
                clickText,
                createPendingIntent(serviceClass, RemoteActions.ACTION_PLAY_PAUSE))


        builder.addAction(R.drawable.ic_forward_15_large,
                context.resources.getString(R.string.notification_action_seek_forward_15s),
                createPendingIntent(serviceClass, "br.com.solnevel.playcast.seek_forward_15"))


        // Close sends the same stop action as the delete intent set below.
        builder.addAction(R.drawable.ic_baseline_close_24,
                context.resources.getString(R.string.notification_action_close),
                createPendingIntent(serviceClass, RemoteActions.ACTION_STOP));
    }

    override fun buildNotification(info: MediaInfo, mediaSession: MediaSessionCompat, serviceClass: Class<out Service>): Notification {
        // Notification channels exist only from Android O onward, so the channel is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationChannel()
        }

        val builder = NotificationCompat.Builder(context, "PlaylistCoreMediaNotificationChannel")

        builder.setSmallIcon(info.appIcon);

        val largeIcon = info.largeNotificationIcon
        // A recycled bitmap cannot be drawn, so the large icon is set only while it still holds
        // pixels.
        if (largeIcon != null && !largeIcon.isRecycled) {
            builder.setLargeIcon(info.largeNotificationIcon)
        }

        // Album "A" and artist "B" give "A - B". An empty album with artist "B" gives "B". A blank
        // artist leaves the album unchanged.
        var trackInfo = info.album
        if (!info.artist.isNullOrBlank()) {
            // Make sure to only add the " - " if we have some content for album
            val postfix = if (!trackInfo.isNullOrBlank()) " - ${info.artist}" else "${info.artist}"
            trackInfo += postfix
        }

        builder.setContentTitle(info.title)
        builder.setContentText(trackInfo)
        builder.setContentIntent(clickPendingIntent)
        builder.setDeleteIntent(createPendingIntent(serviceClass, RemoteActions.ACTION_STOP))

        // While playing, the notification is ongoing and cannot be swiped away. Once paused it can
        // be dismissed, which fires the stop delete intent.
        builder.setAutoCancel(!info.mediaState.isPlaying)
        builder.setOngoing(info.mediaState.isPlaying)

        // VISIBILITY_PUBLIC shows the full content on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_TRANSPORT)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        setActions(builder, info, serviceClass)
        builder.setStyle(buildMediaStyle(mediaSession, serviceClass))

        return builder.build()
    }

}
