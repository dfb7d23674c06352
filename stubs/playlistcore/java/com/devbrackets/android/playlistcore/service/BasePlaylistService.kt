// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.ServiceCompat
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler
import com.devbrackets.android.playlistcore.data.RemoteActions
import com.devbrackets.android.playlistcore.listener.ServiceCallbacks
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager

/**
 * The service that playback runs in. Every started intent's action goes to handleRemoteAction,
 * which hands the known ones to the playlist handler.
 */
abstract class BasePlaylistService<I : PlaylistItem, M : ListPlaylistManager<I>> : Service(), ServiceCallbacks {

    protected abstract val playlistManager: M

    lateinit var playlistHandler: PlaylistHandler<I>
        private set

    abstract fun newPlaylistHandler(): PlaylistHandler<I>

    override fun onCreate() {
        super.onCreate()
        playlistHandler = newPlaylistHandler()
        playlistHandler.setup(this)
    }

    override fun onDestroy() {
        playlistHandler.tearDown()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleRemoteAction(intent?.action, intent?.extras)
        return START_NOT_STICKY
    }

    /**
     * Returns whether the action was handled.
     */
    protected open fun handleRemoteAction(action: String?, extras: Bundle?): Boolean {
        when (action) {
            RemoteActions.ACTION_START_SERVICE -> playlistHandler.startItemPlayback(
                extras?.getLong(RemoteActions.ACTION_EXTRA_SEEK_POSITION) ?: 0,
                extras?.getBoolean(RemoteActions.ACTION_EXTRA_START_PAUSED) ?: false)
            RemoteActions.ACTION_PLAY_PAUSE -> playlistHandler.togglePlayPause()
            RemoteActions.ACTION_STOP -> playlistHandler.stop()
            RemoteActions.ACTION_NEXT -> playlistHandler.next()
            RemoteActions.ACTION_PREVIOUS -> playlistHandler.previous()
            RemoteActions.ACTION_SEEK_ENDED -> playlistHandler.seek(extras?.getLong(RemoteActions.ACTION_EXTRA_SEEK_POSITION) ?: 0)
            else -> return false
        }
        return true
    }

    override fun runAsForeground(notificationId: Int, notification: Notification) {
        startForeground(notificationId, notification)
    }

    override fun endForeground(dismissNotification: Boolean) {
        ServiceCompat.stopForeground(this,
            if (dismissNotification) ServiceCompat.STOP_FOREGROUND_REMOVE else ServiceCompat.STOP_FOREGROUND_DETACH)
    }

    override fun stop() {
        stopSelf()
    }
}
