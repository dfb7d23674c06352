package br.com.solnevel.playcast.interfaces;

import br.com.solnevel.playcast.MediaItem;

import java.util.List;

/**
 * Told of each new playlist. Returning true stops the remaining listeners from being told.
 */
public interface PlaylistItemsListener {

    boolean onPlaylistItemsChanged(List<MediaItem> items);
}
