// Stands in for the playlistcore library (not served by any registry): written from this app's callers.
package com.devbrackets.android.playlistcore.data

import com.devbrackets.android.playlistcore.api.PlaylistItem

/**
 * The last item change, kept so that a screen can catch up when it resumes.
 */
class PlaylistItemChange<I : PlaylistItem>(val currentItem: I?, val hasNext: Boolean, val hasPrevious: Boolean)
