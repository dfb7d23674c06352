/*
 * Describes a podcast row to the requery persistence library and lets it travel between Android
 * components as a Parcelable. A static block builds one attribute object per persisted property,
 * each pairing a column name with accessors for the inherited backing field and for a matching
 * per-property state field. It then registers all of them in the $TYPE metadata, which in turn
 * feeds the parceler and CREATOR. Every public getter and setter goes through the per-instance
 * EntityProxy instead of touching fields, so the library can track each property's state. The
 * static block's order matters: attributes first, then $TYPE, then PARCELER, then CREATOR.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.android.EntityParceler;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.Cardinality;
import io.requery.meta.ListAttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.QueryAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.Date;
import java.util.List;

/**
 * Persistent model for all the podcasts objects!
 */
public class Podcast extends AbstractPodcast implements Persistable, Parcelable {

    /**
     * Android looks up this public static field by name when recreating a Podcast from a Parcel.
     * It is assigned last in the static block because its createFromParcel delegates to PARCELER,
     * which must already exist.
     */
    public static final Parcelable.Creator<Podcast> CREATOR;
    /**
     * A single parceler shared by writeToParcel and CREATOR, so writing and reading walk the same
     * attribute set from $TYPE and stay symmetric; built from $TYPE, so it can only be created
     * after $TYPE.
     */
    static final EntityParceler<Podcast> PARCELER;
    /**
     * Entity metadata holding all twenty-eight attributes, the factory and the proxy provider; the
     * persistence library, the parceler and each instance's proxy all read it, so it must be built
     * after every attribute field is assigned.
     */
    public static final Type<Podcast> $TYPE;

    /**
     * The key attribute, stored in column "id" while the Java property is called podcastId;
     * queries and the entity cache identify a Podcast through this value.
     */
    public static final NumericAttribute<Podcast, Long> PODCAST_ID;
    public static final StringAttribute<Podcast, String> FILE_PATH;
    public static final StringAttribute<Podcast, String> PODCAST_TITLE;
    /**
     * One-to-many relation to PodcastInsertion objects; declared as a plain Attribute because a
     * list has no numeric or string query operators.
     */
    public static final Attribute<Podcast, List<PodcastInsertion>> INSERTIONS;
    public static final StringAttribute<Podcast, String> URL;
    /**
     * Stored in column "downloadId" even though the property name is deprecatedDownloadId;
     * renaming the column string would point the mapping at a different column.
     */
    public static final NumericAttribute<Podcast, Integer> DEPRECATED_DOWNLOAD_ID;
    /**
     * Many-to-many relation to PlaylistEntity objects, resolved through the PlaylistEntity_Podcast
     * link type set on the builder below.
     */
    public static final Attribute<Podcast, List<PlaylistEntity>> PLAYLISTS;
    public static final StringAttribute<Podcast, String> AUDIO_LOW;
    public static final NumericAttribute<Podcast, Long> DURATION;
    /**
     * Booleans are typed as QueryAttribute, which supports equality style conditions but not the
     * range operators that NumericAttribute adds.
     */
    public static final QueryAttribute<Podcast, Boolean> PLAYED;
    public static final QueryAttribute<Podcast, Boolean> DOWNLOAD_COMPLETED;
    public static final StringAttribute<Podcast, String> THEMES;
    public static final StringAttribute<Podcast, String> EPISODE;
    public static final NumericAttribute<Podcast, Long> PLAYED_DURATION;
    /**
     * A Date built as a NumericAttribute, so queries can compare publication times with
     * greater-than or less-than conditions, not only equality.
     */
    public static final NumericAttribute<Podcast, Date> PUBLISHED_AT;
    public static final StringAttribute<Podcast, String> IMAGE_SMALL;
    public static final QueryAttribute<Podcast, Boolean> DOWNLOAD_QUEUED;
    public static final StringAttribute<Podcast, String> AUDIO_MEDIUM;
    public static final StringAttribute<Podcast, String> PRODUCT_SLUG;
    public static final NumericAttribute<Podcast, Long> JUMP_START_TIME;
    public static final NumericAttribute<Podcast, Long> JUMP_END_TIME;
    public static final StringAttribute<Podcast, String> AUDIO_ZIP;
    public static final StringAttribute<Podcast, String> PRODUCT_NAME;
    public static final StringAttribute<Podcast, String> IMAGE_MEDIUM;
    public static final QueryAttribute<Podcast, Boolean> STARRED;
    public static final StringAttribute<Podcast, String> AUDIO_HIGH;
    public static final StringAttribute<Podcast, String> IMAGE_LARGE;
    public static final StringAttribute<Podcast, String> GUESTS;

    /**
     * One PropertyState per attribute, reachable only through the setPropertyState accessors in
     * the static block; the proxy reads and writes these to know whether each property has been
     * loaded or changed.
     */
    private PropertyState $audioHigh_state;
    private PropertyState $audioLow_state;
    private PropertyState $audioMedium_state;
    private PropertyState $audioZip_state;
    private PropertyState $deprecatedDownloadId_state;
    private PropertyState $downloadCompleted_state;
    private PropertyState $downloadQueued_state;
    private PropertyState $duration_state;
    private PropertyState $episode_state;
    private PropertyState $filePath_state;
    private PropertyState $guests_state;
    private PropertyState $imageLarge_state;
    private PropertyState $imageMedium_state;
    private PropertyState $imageSmall_state;
    private PropertyState $insertions_state;
    private PropertyState $jumpEndTime_state;
    private PropertyState $jumpStartTime_state;
    private PropertyState $playedDuration_state;
    private PropertyState $played_state;
    private PropertyState $playlists_state;
    private PropertyState $podcastId_state;
    private PropertyState $podcastTitle_state;
    private PropertyState $productName_state;
    private PropertyState $productSlug_state;
    private PropertyState $publishedAt_state;
    private PropertyState $starred_state;
    private PropertyState $themes_state;
    private PropertyState $url_state;
    /**
     * Created once per instance in the constructor and returned by the $TYPE proxy provider;
     * transient keeps it out of Java serialization, while parcelling goes through PARCELER
     * instead.
     */
    private final transient EntityProxy<Podcast> $proxy;

    static {
        // Column name "id" is the first argument, property name "podcastId" is set separately; the
        // LongProperty's getLong and setLong give the library a primitive path that avoids boxing.
        PODCAST_ID = new AttributeBuilder<Podcast, Long>("id", long.class)
                .setProperty(new LongProperty<Podcast>() {
                    @Override
                    public long getLong(Podcast podcast) {
                        return podcast.podcastId;
                    }

                    @Override
                    public void setLong(Podcast podcast, long value) {
                        podcast.podcastId = value;
                    }

                    @Override
                    public Long get(Podcast podcast) {
                        return podcast.podcastId;
                    }

                    @Override
                    public void set(Podcast podcast, Long value) {
                        // A null value is ignored and the previous id is kept, because the backing
                        // field is a primitive long; for example set(p, null) on a podcast with id
                        // 42 leaves the id at 42.
                        if (value != null) {
                            podcast.podcastId = value;
                        }
                    }
                })
                .setPropertyName("podcastId")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$podcastId_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$podcastId_state = value;
                    }
                })
                .setKey(true)
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildNumeric();
        // ListAttributeBuilder takes both the collection class and the element class, so the
        // library knows each list entry is a PodcastInsertion.
        INSERTIONS = new ListAttributeBuilder<Podcast, List<PodcastInsertion>, PodcastInsertion>("insertions", List.class, PodcastInsertion.class)
                .setProperty(new Property<Podcast, List<PodcastInsertion>>() {
                    @Override
                    public List<PodcastInsertion> get(Podcast podcast) {
                        return podcast.insertions;
                    }

                    @Override
                    public void set(Podcast podcast, List<PodcastInsertion> value) {
                        podcast.insertions = value;
                    }
                })
                .setPropertyName("insertions")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$insertions_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$insertions_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(true)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .setCascadeAction(CascadeAction.SAVE)
                .setCardinality(Cardinality.ONE_TO_MANY)
                .setMappedAttribute(new Supplier<Attribute>() {
                    @Override
                    public Attribute get() {
                        // The PODCAST attribute on the insertion side holds the reference back to
                        // its podcast, which is what ties each insertion row to one Podcast.
                        return PodcastInsertionEntity.PODCAST;
                    }
                })
                .build();
        // Column "title" maps to property podcastTitle; the column string and the property name
        // are independent, so renaming one does not rename the other.
        PODCAST_TITLE = new AttributeBuilder<Podcast, String>("title", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.podcastTitle;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.podcastTitle = value;
                    }
                })
                .setPropertyName("podcastTitle")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$podcastTitle_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$podcastTitle_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // An IntProperty gives getInt and setInt for primitive access alongside the boxed get and
        // set.
        DEPRECATED_DOWNLOAD_ID = new AttributeBuilder<Podcast, Integer>("downloadId", int.class)
                .setProperty(new IntProperty<Podcast>() {
                    @Override
                    public int getInt(Podcast podcast) {
                        return podcast.deprecatedDownloadId;
                    }

                    @Override
                    public void setInt(Podcast podcast, int value) {
                        podcast.deprecatedDownloadId = value;
                    }

                    @Override
                    public Integer get(Podcast podcast) {
                        return podcast.deprecatedDownloadId;
                    }

                    @Override
                    public void set(Podcast podcast, Integer value) {
                        // Same rule as for the id: a null Integer leaves the current int value
                        // unchanged instead of failing on unboxing.
                        if (value != null) {
                            podcast.deprecatedDownloadId = value;
                        }
                    }
                })
                .setPropertyName("deprecatedDownloadId")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$deprecatedDownloadId_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$deprecatedDownloadId_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildNumeric();
        // Playlists form the other collection attribute; like insertions it is read-only here and
        // exposed through getPlaylists only.
        PLAYLISTS = new ListAttributeBuilder<Podcast, List<PlaylistEntity>, PlaylistEntity>("playlists", List.class, PlaylistEntity.class)
                .setProperty(new Property<Podcast, List<PlaylistEntity>>() {
                    @Override
                    public List<PlaylistEntity> get(Podcast podcast) {
                        return podcast.playlists;
                    }

                    @Override
                    public void set(Podcast podcast, List<PlaylistEntity> value) {
                        podcast.playlists = value;
                    }
                })
                .setPropertyName("playlists")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$playlists_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$playlists_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(true)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .setCascadeAction(CascadeAction.SAVE)
                .setCardinality(Cardinality.MANY_TO_MANY)
                .setReferencedClass(PlaylistEntity_Podcast.class)
                .setMappedAttribute(new Supplier<Attribute>() {
                    // PODCASTS on PlaylistEntity is the other side of this relation, again
                    // supplied lazily to avoid touching that class during this static block.
                    @Override
                    public Attribute get() {
                        return PlaylistEntity.PODCASTS;
                    }
                })
                .build();
        // Column "url", nullable, built as a StringAttribute so string query operators can be used
        // on it.
        URL = new AttributeBuilder<Podcast, String>("url", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.url;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.url = value;
                    }
                })
                .setPropertyName("url")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$url_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$url_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // A non-nullable boolean column; the BooleanProperty offers a primitive path so the flag
        // need not be boxed on each access.
        DOWNLOAD_COMPLETED = new AttributeBuilder<Podcast, Boolean>("downloadCompleted", boolean.class)
                .setProperty(new BooleanProperty<Podcast>() {
                    @Override
                    public boolean getBoolean(Podcast podcast) {
                        return podcast.downloadCompleted;
                    }

                    @Override
                    public void setBoolean(Podcast podcast, boolean value) {
                        podcast.downloadCompleted = value;
                    }

                    @Override
                    public Boolean get(Podcast podcast) {
                        return podcast.downloadCompleted;
                    }

                    @Override
                    public void set(Podcast podcast, Boolean value) {
                        // Assigning a Boolean to the primitive field unboxes it, so a null here
                        // throws NullPointerException; callers must pass true or false, matching
                        // setNullable(false).
                        podcast.downloadCompleted = value;
                    }
                })
                .setPropertyName("downloadCompleted")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$downloadCompleted_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$downloadCompleted_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .build();
        // Nullable string column "audioLow"; a missing value stays null rather than becoming an
        // empty string.
        AUDIO_LOW = new AttributeBuilder<Podcast, String>("audioLow", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.audioLow;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.audioLow = value;
                    }
                })
                .setPropertyName("audioLow")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$audioLow_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$audioLow_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable long column for the duration; the primitive field starts at 0 when nothing
        // has been set.
        DURATION = new AttributeBuilder<Podcast, Long>("duration", long.class)
                .setProperty(new LongProperty<Podcast>() {
                    @Override
                    public long getLong(Podcast podcast) {
                        return podcast.duration;
                    }

                    @Override
                    public void setLong(Podcast podcast, long value) {
                        podcast.duration = value;
                    }

                    @Override
                    public Long get(Podcast podcast) {
                        return podcast.duration;
                    }

                    @Override
                    public void set(Podcast podcast, Long value) {
                        // Unboxing the Long means a null value throws NullPointerException, in
                        // line with the attribute being non-nullable.
                        podcast.duration = value;
                    }
                })
                .setPropertyName("duration")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$duration_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$duration_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .buildNumeric();
        // Non-nullable played flag; its boxed set shares the same null rule as the other boolean
        // attributes.
        PLAYED = new AttributeBuilder<Podcast, Boolean>("played", boolean.class)
                .setProperty(new BooleanProperty<Podcast>() {
                    @Override
                    public boolean getBoolean(Podcast podcast) {
                        return podcast.played;
                    }

                    @Override
                    public void setBoolean(Podcast podcast, boolean value) {
                        podcast.played = value;
                    }

                    @Override
                    public Boolean get(Podcast podcast) {
                        return podcast.played;
                    }

                    @Override
                    public void set(Podcast podcast, Boolean value) {
                        podcast.played = value;
                    }
                })
                .setPropertyName("played")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$played_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$played_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .build();
        // Nullable path column; null is stored as is, since this setter has no null check.
        FILE_PATH = new AttributeBuilder<Podcast, String>("filePath", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.filePath;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.filePath = value;
                    }
                })
                .setPropertyName("filePath")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$filePath_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$filePath_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable long for the jump end time; getJumpEndTime returns it through the proxy as
        // a primitive.
        JUMP_END_TIME = new AttributeBuilder<Podcast, Long>("jumpEndTime", long.class)
                .setProperty(new LongProperty<Podcast>() {
                    @Override
                    public long getLong(Podcast podcast) {
                        return podcast.jumpEndTime;
                    }

                    @Override
                    public void setLong(Podcast podcast, long value) {
                        podcast.jumpEndTime = value;
                    }

                    @Override
                    public Long get(Podcast podcast) {
                        return podcast.jumpEndTime;
                    }

                    @Override
                    public void set(Podcast podcast, Long value) {
                        // A null Long unboxes and throws NullPointerException here, unlike the id
                        // and downloadId setters, which skip null.
                        podcast.jumpEndTime = value;
                    }
                })
                .setPropertyName("jumpEndTime")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$jumpEndTime_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$jumpEndTime_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .buildNumeric();
        // Themes are held as one nullable string column, not as a relation to another entity.
        THEMES = new AttributeBuilder<Podcast, String>("themes", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.themes;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.themes = value;
                    }
                })
                .setPropertyName("themes")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$themes_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$themes_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Episode is a nullable string column, so it can hold any text rather than only a number.
        EPISODE = new AttributeBuilder<Podcast, String>("episode", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.episode;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.episode = value;
                    }
                })
                .setPropertyName("episode")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$episode_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$episode_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable long for the played duration, kept separate from the total duration stored
        // in DURATION.
        PLAYED_DURATION = new AttributeBuilder<Podcast, Long>("playedDuration", long.class)
                .setProperty(new LongProperty<Podcast>() {
                    @Override
                    public long getLong(Podcast podcast) {
                        return podcast.playedDuration;
                    }

                    @Override
                    public void setLong(Podcast podcast, long value) {
                        podcast.playedDuration = value;
                    }

                    @Override
                    public Long get(Podcast podcast) {
                        return podcast.playedDuration;
                    }

                    @Override
                    public void set(Podcast podcast, Long value) {
                        podcast.playedDuration = value;
                    }
                })
                .setPropertyName("playedDuration")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$playedDuration_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$playedDuration_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .buildNumeric();
        // A plain Property is enough here because Date is an object and needs no primitive
        // accessor path.
        PUBLISHED_AT = new AttributeBuilder<Podcast, Date>("publishedAt", Date.class)
                .setProperty(new Property<Podcast, Date>() {
                    @Override
                    public Date get(Podcast podcast) {
                        return podcast.publishedAt;
                    }

                    @Override
                    public void set(Podcast podcast, Date value) {
                        podcast.publishedAt = value;
                    }
                })
                .setPropertyName("publishedAt")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$publishedAt_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$publishedAt_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildNumeric();
        // Nullable string column; the three image sizes each get their own column and attribute.
        IMAGE_SMALL = new AttributeBuilder<Podcast, String>("imageSmall", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.imageSmall;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.imageSmall = value;
                    }
                })
                .setPropertyName("imageSmall")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$imageSmall_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$imageSmall_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable queued flag, tracked separately from DOWNLOAD_COMPLETED so each can be set
        // and queried on its own.
        DOWNLOAD_QUEUED = new AttributeBuilder<Podcast, Boolean>("downloadQueued", boolean.class)
                .setProperty(new BooleanProperty<Podcast>() {
                    @Override
                    public boolean getBoolean(Podcast podcast) {
                        return podcast.downloadQueued;
                    }

                    @Override
                    public void setBoolean(Podcast podcast, boolean value) {
                        podcast.downloadQueued = value;
                    }

                    @Override
                    public Boolean get(Podcast podcast) {
                        return podcast.downloadQueued;
                    }

                    @Override
                    public void set(Podcast podcast, Boolean value) {
                        podcast.downloadQueued = value;
                    }
                })
                .setPropertyName("downloadQueued")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$downloadQueued_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$downloadQueued_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .build();
        // Nullable string column; the audio variants, low, medium, high and zip, each map to their
        // own column.
        AUDIO_MEDIUM = new AttributeBuilder<Podcast, String>("audioMedium", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.audioMedium;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.audioMedium = value;
                    }
                })
                .setPropertyName("audioMedium")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$audioMedium_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$audioMedium_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Nullable string column holding the product slug as plain text.
        PRODUCT_SLUG = new AttributeBuilder<Podcast, String>("productSlug", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.productSlug;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.productSlug = value;
                    }
                })
                .setPropertyName("productSlug")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$productSlug_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$productSlug_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable long for the jump start time, paired with JUMP_END_TIME.
        JUMP_START_TIME = new AttributeBuilder<Podcast, Long>("jumpStartTime", long.class)
                .setProperty(new LongProperty<Podcast>() {
                    @Override
                    public long getLong(Podcast podcast) {
                        return podcast.jumpStartTime;
                    }

                    @Override
                    public void setLong(Podcast podcast, long value) {
                        podcast.jumpStartTime = value;
                    }

                    @Override
                    public Long get(Podcast podcast) {
                        return podcast.jumpStartTime;
                    }

                    @Override
                    public void set(Podcast podcast, Long value) {
                        // Unboxing a null Long throws NullPointerException, so callers must pass a
                        // value.
                        podcast.jumpStartTime = value;
                    }
                })
                .setPropertyName("jumpStartTime")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$jumpStartTime_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$jumpStartTime_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .buildNumeric();
        // Nullable string column for the zip audio variant.
        AUDIO_ZIP = new AttributeBuilder<Podcast, String>("audioZip", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.audioZip;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.audioZip = value;
                    }
                })
                .setPropertyName("audioZip")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$audioZip_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$audioZip_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Nullable string column for the product name, stored next to PRODUCT_SLUG without any
        // link between them.
        PRODUCT_NAME = new AttributeBuilder<Podcast, String>("productName", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.productName;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.productName = value;
                    }
                })
                .setPropertyName("productName")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$productName_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$productName_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Nullable string column for the medium image.
        IMAGE_MEDIUM = new AttributeBuilder<Podcast, String>("imageMedium", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.imageMedium;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.imageMedium = value;
                    }
                })
                .setPropertyName("imageMedium")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$imageMedium_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$imageMedium_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Non-nullable starred flag; like the other booleans its boxed set fails on null.
        STARRED = new AttributeBuilder<Podcast, Boolean>("starred", boolean.class)
                .setProperty(new BooleanProperty<Podcast>() {
                    @Override
                    public boolean getBoolean(Podcast podcast) {
                        return podcast.starred;
                    }

                    @Override
                    public void setBoolean(Podcast podcast, boolean value) {
                        podcast.starred = value;
                    }

                    @Override
                    public Boolean get(Podcast podcast) {
                        return podcast.starred;
                    }

                    @Override
                    public void set(Podcast podcast, Boolean value) {
                        podcast.starred = value;
                    }
                })
                .setPropertyName("starred")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$starred_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$starred_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(false)
                .setUnique(false)
                .build();
        // Nullable string column for the high audio variant.
        AUDIO_HIGH = new AttributeBuilder<Podcast, String>("audioHigh", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.audioHigh;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.audioHigh = value;
                    }
                })
                .setPropertyName("audioHigh")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$audioHigh_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$audioHigh_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Nullable string column for the large image.
        IMAGE_LARGE = new AttributeBuilder<Podcast, String>("imageLarge", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.imageLarge;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.imageLarge = value;
                    }
                })
                .setPropertyName("imageLarge")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$imageLarge_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$imageLarge_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // Guests are kept as one nullable string column, not as a list or relation.
        GUESTS = new AttributeBuilder<Podcast, String>("guests", String.class)
                .setProperty(new Property<Podcast, String>() {
                    @Override
                    public String get(Podcast podcast) {
                        return podcast.guests;
                    }

                    @Override
                    public void set(Podcast podcast, String value) {
                        podcast.guests = value;
                    }
                })
                .setPropertyName("guests")
                .setPropertyState(new Property<Podcast, PropertyState>() {
                    @Override
                    public PropertyState get(Podcast podcast) {
                        return podcast.$guests_state;
                    }

                    @Override
                    public void set(Podcast podcast, PropertyState value) {
                        podcast.$guests_state = value;
                    }
                })
                .setGenerated(false)
                .setReadOnly(false)
                .setLazy(false)
                .setNullable(true)
                .setUnique(false)
                .buildString();
        // The entity name "Podcast" names the type for the library; AbstractPodcast is registered
        // as the base type whose fields the attribute accessors read and write.
        $TYPE = new TypeBuilder<Podcast>(Podcast.class, "Podcast")
                .setBaseType(AbstractPodcast.class)
                .setCacheable(true)
                .setImmutable(false)
                .setReadOnly(false)
                .setStateless(false)
                .setView(false)
                .setFactory(new Supplier<Podcast>() {
                    @Override
                    public Podcast get() {
                        return new Podcast();
                    }
                })
                .setProxyProvider(new Function<Podcast, EntityProxy<Podcast>>() {
                    @Override
                    public EntityProxy<Podcast> apply(Podcast podcast) {
                        return podcast.$proxy;
                    }
                })
                .addAttribute(PRODUCT_SLUG)
                .addAttribute(PLAYED)
                .addAttribute(JUMP_END_TIME)
                .addAttribute(DOWNLOAD_COMPLETED)
                .addAttribute(AUDIO_LOW)
                .addAttribute(AUDIO_HIGH)
                .addAttribute(URL)
                .addAttribute(IMAGE_LARGE)
                .addAttribute(AUDIO_MEDIUM)
                .addAttribute(PODCAST_ID)
                .addAttribute(PUBLISHED_AT)
                .addAttribute(PODCAST_TITLE)
                .addAttribute(AUDIO_ZIP)
                .addAttribute(DOWNLOAD_QUEUED)
                .addAttribute(JUMP_START_TIME)
                .addAttribute(PLAYLISTS)
                .addAttribute(IMAGE_SMALL)
                .addAttribute(THEMES)
                .addAttribute(PLAYED_DURATION)
                .addAttribute(EPISODE)
                .addAttribute(STARRED)
                .addAttribute(FILE_PATH)
                .addAttribute(PRODUCT_NAME)
                .addAttribute(GUESTS)
                .addAttribute(INSERTIONS)
                .addAttribute(DEPRECATED_DOWNLOAD_ID)
                .addAttribute(IMAGE_MEDIUM)
                .addAttribute(DURATION)
                .build();
        // Built only after $TYPE exists, since the parceler walks the type's attributes to decide
        // what to write and read.
        PARCELER = new EntityParceler<Podcast>($TYPE);
        // The anonymous creator satisfies Android's Parcelable contract for recreating Podcasts
        // and arrays of them.
        CREATOR = new Parcelable.Creator<Podcast>() {
            @Override
            public Podcast createFromParcel(Parcel source) {
                // Reads values in the same order that writeToParcel writes them, which holds
                // because both sides use PARCELER.
                return PARCELER.readFromParcel(source);
            }

            @Override
            public Podcast[] newArray(int size) {
                // Returns an array of the requested size with every slot null; Android fills it
                // afterwards.
                return new Podcast[size];
            }
        };
    }

    /**
     * Instances are made both by callers and by the $TYPE factory; either way the static block has
     * finished, so $TYPE is ready for the proxy.
     */
    public Podcast() {
        super();
        // Binding the proxy to this instance and to $TYPE is what every getter, setter and
        // toString below depends on.
        $proxy = new EntityProxy<Podcast>(this, $TYPE);
    }

    /**
     * The proxy returns a boxed Long, which is unboxed to the primitive return type.
     */
    public long getPodcastId() {
        return $proxy.get(PODCAST_ID);
    }

    /**
     * Changing the key through the proxy changes which row this object stands for, so it should be
     * set before the podcast is first saved.
     */
    public void setPodcastId(long id) {
        $proxy.set(PODCAST_ID, id);
    }

    /**
     * The list comes from the proxy and is populated from related rows; there is no matching
     * setter because the attribute is read-only.
     */
    public List<PodcastInsertion> getInsertions() {
        return $proxy.get(INSERTIONS);
    }

    public String getPodcastTitle() {
        return $proxy.get(PODCAST_TITLE);
    }

    public void setPodcastTitle(String podcastTitle) {
        $proxy.set(PODCAST_TITLE, podcastTitle);
    }

    /**
     * Returns the value mapped to column "downloadId", unboxed from the proxy's Integer.
     */
    public int getDeprecatedDownloadId() {
        return $proxy.get(DEPRECATED_DOWNLOAD_ID);
    }

    public void setDeprecatedDownloadId(int deprecatedDownloadId) {
        $proxy.set(DEPRECATED_DOWNLOAD_ID, deprecatedDownloadId);
    }

    /**
     * Playlists linked through PlaylistEntity_Podcast; like insertions, there is no setter.
     */
    public List<PlaylistEntity> getPlaylists() {
        return $proxy.get(PLAYLISTS);
    }

    public String getUrl() {
        return $proxy.get(URL);
    }

    public void setUrl(String url) {
        $proxy.set(URL, url);
    }

    /**
     * The boolean getters unbox the proxy's Boolean; the attribute is non-nullable, so a stored
     * value is expected.
     */
    public boolean isDownloadCompleted() {
        return $proxy.get(DOWNLOAD_COMPLETED);
    }

    public void setDownloadCompleted(boolean downloadCompleted) {
        $proxy.set(DOWNLOAD_COMPLETED, downloadCompleted);
    }

    public String getAudioLow() {
        return $proxy.get(AUDIO_LOW);
    }

    public void setAudioLow(String audioLow) {
        $proxy.set(AUDIO_LOW, audioLow);
    }

    /**
     * Duration as a primitive long; a podcast with nothing set reports 0.
     */
    public long getDuration() {
        return $proxy.get(DURATION);
    }

    public void setDuration(long duration) {
        $proxy.set(DURATION, duration);
    }

    public boolean isPlayed() {
        return $proxy.get(PLAYED);
    }

    public void setPlayed(boolean played) {
        $proxy.set(PLAYED, played);
    }

    public String getFilePath() {
        return $proxy.get(FILE_PATH);
    }

    public void setFilePath(String path) {
        $proxy.set(FILE_PATH, path);
    }

    /**
     * Returns the end time paired with getJumpStartTime; no check here keeps the end after the
     * start.
     */
    public long getJumpEndTime() {
        return $proxy.get(JUMP_END_TIME);
    }

    public void setJumpEndTime(long endTime) {
        $proxy.set(JUMP_END_TIME, endTime);
    }

    public String getThemes() {
        return $proxy.get(THEMES);
    }

    public void setThemes(String themes) {
        $proxy.set(THEMES, themes);
    }

    public String getEpisode() {
        return $proxy.get(EPISODE);
    }

    public void setEpisode(String episode) {
        $proxy.set(EPISODE, episode);
    }

    /**
     * Played duration is read through the proxy like any other attribute; nothing here compares it
     * with getDuration.
     */
    public long getPlayedDuration() {
        return $proxy.get(PLAYED_DURATION);
    }

    public void setPlayedDuration(long time) {
        $proxy.set(PLAYED_DURATION, time);
    }

    /**
     * Returns whatever Date the proxy holds, which may be null because the attribute is nullable.
     */
    public Date getPublishedAt() {
        return $proxy.get(PUBLISHED_AT);
    }

    public void setPublishedAt(Date publishedAt) {
        $proxy.set(PUBLISHED_AT, publishedAt);
    }

    public String getImageSmall() {
        return $proxy.get(IMAGE_SMALL);
    }

    public void setImageSmall(String imageSmall) {
        $proxy.set(IMAGE_SMALL, imageSmall);
    }

    public boolean isDownloadQueued() {
        return $proxy.get(DOWNLOAD_QUEUED);
    }

    public void setDownloadQueued(boolean downloadQueued) {
        $proxy.set(DOWNLOAD_QUEUED, downloadQueued);
    }

    public String getAudioMedium() {
        return $proxy.get(AUDIO_MEDIUM);
    }

    public void setAudioMedium(String audioMedium) {
        $proxy.set(AUDIO_MEDIUM, audioMedium);
    }

    public String getProductSlug() {
        return $proxy.get(PRODUCT_SLUG);
    }

    public void setProductSlug(String productSlug) {
        $proxy.set(PRODUCT_SLUG, productSlug);
    }

    public long getJumpStartTime() {
        return $proxy.get(JUMP_START_TIME);
    }

    /**
     * No range check is applied; any long, including negative values, is passed to the proxy as
     * is.
     */
    public void setJumpStartTime(long time) {
        $proxy.set(JUMP_START_TIME, time);
    }

    public String getAudioZip() {
        return $proxy.get(AUDIO_ZIP);
    }

    public void setAudioZip(String audioZip) {
        $proxy.set(AUDIO_ZIP, audioZip);
    }

    public String getProductName() {
        return $proxy.get(PRODUCT_NAME);
    }

    public void setProductName(String productName) {
        $proxy.set(PRODUCT_NAME, productName);
    }

    public String getImageMedium() {
        return $proxy.get(IMAGE_MEDIUM);
    }

    public void setImageMedium(String imageMedium) {
        $proxy.set(IMAGE_MEDIUM, imageMedium);
    }

    public boolean isStarred() {
        return $proxy.get(STARRED);
    }

    public void setStarred(boolean starred) {
        $proxy.set(STARRED, starred);
    }

    public String getAudioHigh() {
        return $proxy.get(AUDIO_HIGH);
    }

    public void setAudioHigh(String audioHigh) {
        $proxy.set(AUDIO_HIGH, audioHigh);
    }

    public String getImageLarge() {
        return $proxy.get(IMAGE_LARGE);
    }

    public void setImageLarge(String imageLarge) {
        $proxy.set(IMAGE_LARGE, imageLarge);
    }

    public String getGuests() {
        return $proxy.get(GUESTS);
    }

    public void setGuests(String guests) {
        $proxy.set(GUESTS, guests);
    }

    /**
     * Delegates to the proxy, which knows the attribute values and their state, so the text
     * reflects the proxied properties.
     */
    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors, the only flag this Parcelable
     * method reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; all writing is handed to PARCELER so it matches what CREATOR
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELER.writeToParcel(this, dest);
    }
}
