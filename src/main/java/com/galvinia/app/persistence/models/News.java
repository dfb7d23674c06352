/*
 * Declares the news record requery turns into NewsEntity, keyed by its uuid string and parcelable
 * for passing between Android components.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Persistable;

import java.util.Date;

/**
 * Requery entity object for news.
 */
@Entity
public interface News extends Parcelable, Persistable {
    @Key
    String getUuid();

    String getTitle();

    String getImageUrl();

    String getUrl();

    Date getPublishedAt();

    String getCategory();
}
