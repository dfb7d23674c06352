/*
 * Declares a parcelable, persistable podcast insertion for requery's @Entity processing: a string
 * key, a title, button text, an image, a link, start and end times, and a many-to-one owning
 * podcast.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Key;
import io.requery.ManyToOne;
import io.requery.Persistable;

@Entity
public interface PodcastInsertion extends Parcelable, Persistable {
    @Key
    String getId();

    String getButtonTitle();

    String getImage();

    String getLink();

    String getTitle();
    
    long getStartTime();

    long getEndTime();

    @ManyToOne
    AbstractPodcast getPodcast();
}
