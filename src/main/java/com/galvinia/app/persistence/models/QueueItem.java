/*
 * Describes a persisted, parcelable queue entry that links one Podcast through a foreign key,
 * points back to its Queue and holds an int position.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.ForeignKey;
import io.requery.Key;
import io.requery.ManyToOne;
import io.requery.OneToOne;
import io.requery.Persistable;

@Entity
public interface QueueItem extends Parcelable, Persistable {

    @Key
    public int getId();

    @OneToOne
    @ForeignKey
    public Podcast getPodcast();

    /**
     * Pairs with the one-to-many items set in Queue.
     */
    @ManyToOne
    public Queue getQueue();

    public int getPosition();
}
