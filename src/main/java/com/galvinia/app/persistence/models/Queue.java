/*
 * Describes a persisted, parcelable queue entity with a key, a one-to-many set of QueueItem rows
 * and an int current position.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Key;
import io.requery.OneToMany;
import io.requery.Persistable;

import java.util.Set;

@Entity
public interface Queue extends Parcelable, Persistable {

    @Key
    public int getId();

    /**
     * A Set keeps no order, so item order must come from each QueueItem's position.
     */
    @OneToMany
    public Set<QueueItem> getItems();

    public int getCurrentPosition();
}
