/*
 * Declares the playlist record requery turns into PlaylistEntity, keyed by an int id and joined
 * many-to-many to podcasts, which getPodcasts returns newest first by publishedAt.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.JunctionTable;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.OrderBy;
import io.requery.Persistable;
import io.requery.query.Order;

import java.util.Set;

@Entity
public interface Playlist extends Parcelable, Persistable {
    @Key
    int getId();
    String getUrl();
    String getTitle();
    String getImageSmall();
    String getImageMedium();
    String getImageLarge();
    @ManyToMany
    @JunctionTable
    @OrderBy(value = "publishedAt", order = Order.DESC)
    Set<Podcast> getPodcasts();
}
