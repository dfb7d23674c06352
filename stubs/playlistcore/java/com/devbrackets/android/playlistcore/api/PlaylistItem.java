// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.api;

/**
 * An item of the playlist, as the service and its notification see it.
 */
public interface PlaylistItem {

    long getId();

    String getTitle();

    String getAlbum();

    String getArtist();
}
