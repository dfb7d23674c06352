package br.com.solnevel.playcast.interfaces;

import br.com.solnevel.playcast.MediaItem;

/**
 * Told when an item has played to its end.
 */
public interface MediaItemCompleteListener {

    void onMediaCompleted(MediaItem item);
}
