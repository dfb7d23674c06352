package br.com.solnevel.playcast

import android.content.Context

/**
 * Keeps, per media id, the last played position and duration and whether it was played to the
 * end, and the id of the media played last.
 */
class PlaycastStorage(context: Context) {
    private val preferences = context.getSharedPreferences("playcast", Context.MODE_PRIVATE)

    fun setMediaCompleted(mediaId: Long) {
        preferences.edit().putBoolean("completed_$mediaId", true).apply()
    }

    fun updateMediaProgress(mediaId: Long, position: Long, duration: Long) {
        preferences.edit()
            .putLong("position_$mediaId", position)
            .putLong("duration_$mediaId", duration)
            .apply()
    }

    fun setCurrentMediaId(mediaId: Long) {
        preferences.edit().putLong("current_media_id", mediaId).apply()
    }

    /**
     * -1 when nothing was played.
     */
    fun getCurrentMediaId(): Long = preferences.getLong("current_media_id", -1)
}
