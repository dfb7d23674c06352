/*
 * Playback helpers: one picks a start offset from a podcast's saved progress, the other loads the
 * stored Podcast for a media item's id, blocking until it returns.
 */
package com.galvinia.app.utils

import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.manager.PlaylistManager

import com.galvinia.app.persistence.DataManager
import com.galvinia.app.persistence.models.Podcast

fun PlaylistManager.playPauseMedia(
        podcast: Podcast,
        startPaused: Boolean = false
) {
    this.setCurrentMediaId(podcast.id)
    // A podcast played to the end starts over from the beginning
    if (podcast.playedDuration / 1000 >= podcast.duration / 1000) {
        // Whole seconds are compared: 59,400 ms played of 59,900 gives 59 >= 59, so playback
        // restarts.
        playPauseMedia(podcast, 0L, startPaused)
    } else {
        playPauseMedia(podcast, podcast.playedDuration, startPaused)
    }
}

fun MediaItem.toPodcast() : Podcast {
    return DataManager.getData().findByKey(Podcast::class.java, id).blockingGet() as Podcast
}
