/*
 * Defines the stored podcast episode from which requery generates Podcast, and lets the same
 * object act as a MediaItem for the playback library. Persistent fields hold metadata, image and
 * audio URLs, playlist and insertion links, and local state such as starred, played, download
 * flags and jump times. The overrides map those fields onto the MediaItem getters the player
 * reads.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcelable;

import br.com.solnevel.playcast.MediaItem;

import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.utils.PodcastUtils;

import io.requery.Column;
import io.requery.Entity;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.OneToMany;

import java.util.Date;
import java.util.List;

@Entity
public abstract class AbstractPodcast extends MediaItem implements Parcelable {

    /**
     * The primary key, stored in column id and returned by getId.
     */
    @Key
    @Column(name = "id")
    public long podcastId;

    public String url;

    public String themes;

    @Column(name = "title")
    public String podcastTitle;

    public Date publishedAt;

    public String episode;

    public String guests;

    public long duration;

    public String imageLarge;

    public String imageMedium;

    public String imageSmall;

    public String audioHigh;

    public String audioMedium;

    public String audioLow;

    public String audioZip;

    public String productName;

    public String productSlug;

    @ManyToMany
    public List<PlaylistEntity> playlists;

    @OneToMany
    public List<PodcastInsertion> insertions;

    public boolean starred;

    public boolean played;

    public boolean downloadCompleted;

    public boolean downloadQueued;

    public String filePath;

    public long jumpStartTime;

    public long jumpEndTime;

    public long playedDuration;

    /**
     * The download ID should not be used for anything anymore.
     */
    @Column(name = "downloadId")
    @Deprecated
    public int deprecatedDownloadId = 0;

    @Override
    public long getId() {
        return podcastId;
    }

    @Override
    public String getMediaUrl() {
        // The stream URL is chosen by PodcastUtils.resolveAudio from this episode's fields rather
        // than read from one field.
        return PodcastUtils.resolveAudio(this);
    }

    @Override
    public String getDownloadedMediaUri() {
        return filePath;
    }

    @Override
    public String getThumbnailUrl() {
        // Thumbnail and artwork both use the large image.
        return imageLarge;
    }

    @Override
    public String getArtworkUrl() {
        return imageLarge;
    }

    @Override
    public String getTitle() {
        return podcastTitle;
    }

    @Override
    public String getAlbum() {
        // The album text is built on each call from the application context through PodcastUtils.
        return PodcastUtils.getPodcastSubtitle(GalviNiaApplication.getApp(), this);
    }

    @Override
    public String getArtist() {
        return "Jovem Nerd";
    }
}
