/*
 * Declares the Video entity for requery: a string uuid key plus title, description, two URLs and a
 * publish date, parcelable on Android.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Persistable;

import java.util.Date;

@Entity
public interface Video extends Parcelable, Persistable {

    @Key
    String getUuid();

    String getTitle();

    String getDescription();

    String getUrl();

    String getImageUrl();

    Date getPublishedAt();
}
