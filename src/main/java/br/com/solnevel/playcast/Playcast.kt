package br.com.solnevel.playcast

import android.app.Application

import br.com.solnevel.playcast.interfaces.MediaItemCompleteListener
import br.com.solnevel.playcast.interfaces.MediaProgressSavedListener
import br.com.solnevel.playcast.interfaces.PlayerNotificationClickIntentProvider
import br.com.solnevel.playcast.manager.PlaylistManager

/**
 * Entry point of the playback module: holds the single playlist manager, the store of played
 * positions and the listeners the app sets.
 */
object Playcast {
    private var manager: PlaylistManager? = null

    lateinit var storage: PlaycastStorage
        private set

    /**
     * Sent with each media request.
     */
    var userAgent: String = ""
        private set

    @JvmStatic
    var mediaItemCompleteListener: MediaItemCompleteListener? = null

    @JvmStatic
    var mediaProgressSavedListener: MediaProgressSavedListener? = null

    @JvmStatic
    var playerNotificationClickIntentProvider: PlayerNotificationClickIntentProvider? = null

    @JvmStatic
    fun initPlaylistManager(application: Application, userAgent: String): PlaylistManager {
        this.userAgent = userAgent
        storage = PlaycastStorage(application)
        return PlaylistManager(application).also { manager = it }
    }

    fun getPlaylistManager(): PlaylistManager? = manager
}
