/*
 * Describes the playlist-to-podcast join rows from which requery generates PlaylistEntity_Podcast,
 * the class registered in Models.
 */
package com.galvinia.app.persistence.models;

import io.requery.Entity;
import io.requery.ForeignKey;
import io.requery.Key;
import io.requery.ReferentialAction;
import io.requery.Table;

import java.io.Serializable;

/**
 * Mapping table between {@link PlaylistEntity} and {@link Podcast}.
 */
@Entity(model ="default", stateless = false)
@Table(name = "Playlist_Podcast")
public abstract class AbstractPlaylistEntity_Podcast implements Serializable {
    /**
     * Both ids form the composite key; cascades delete or update a row when its referenced
     * playlist or podcast is deleted or re-keyed.
     */
    @Key
    @ForeignKey(references = PlaylistEntity.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    protected Integer PlaylistId;

    @Key
    @ForeignKey(references = Podcast.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    protected Long PodcastId;
}
