package br.com.solnevel.playcast.interfaces;

import br.com.solnevel.playcast.MediaItem;

import com.devbrackets.android.playlistcore.data.MediaProgress;

/**
 * Told when an item's playback position has been stored.
 */
public interface MediaProgressSavedListener {

    void onMediaProgressSaved(MediaItem item, MediaProgress mediaProgress);
}
