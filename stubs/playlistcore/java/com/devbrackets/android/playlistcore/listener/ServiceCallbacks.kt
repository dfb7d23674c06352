// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.listener

import android.app.Notification

/**
 * What the playlist handler asks of the service that hosts it.
 */
interface ServiceCallbacks {

    fun runAsForeground(notificationId: Int, notification: Notification)

    fun endForeground(dismissNotification: Boolean)

    fun stop()
}
