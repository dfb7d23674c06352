/*
 * Maps the join row that links one playlist to one podcast in requery's many-to-many relation. Its
 * two attributes together form the key, and each is a foreign key: PLAYLIST_ID references
 * PlaylistEntity.ID and PODCAST_ID references Podcast.PODCAST_ID. With CASCADE set for delete and
 * update, deleting or re-keying a referenced row changes its join rows too. The accessors go
 * through the per-instance proxy, which reads and writes the PlaylistId and PodcastId fields
 * inherited from AbstractPlaylistEntity_Podcast. Equality, hashing and text defer to that proxy.
 */
package com.galvinia.app.persistence.models;

import io.requery.Persistable;
import io.requery.ReferentialAction;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

public class PlaylistEntity_Podcast extends AbstractPlaylistEntity_Podcast implements Persistable {

    /**
     * @return The value.
     */
    public Integer getPlaylistId() {
        // Returns an Integer that refers to PlaylistEntity's int key; the attribute is declared
        // nullable, so the result may be null.
        return $proxy.get(PLAYLIST_ID);
    }

    /**
     * Sets the value of this property.
     *
     * @param value The new value.
     */
    public void setPlaylistId(Integer value) {
        // Writing through the proxy keeps $PlaylistId_state in step with the inherited field.
        $proxy.set(PLAYLIST_ID, value);
    }
    /**
     * @return The value.
     */
    public Long getPodcastId() {
        // Returns a Long, the type declared for the PODCAST_ID attribute that refers to
        // Podcast.PODCAST_ID; the result may be null.
        return $proxy.get(PODCAST_ID);
    }

    /**
     * Sets the value of this property.
     *
     * @param value The new value.
     */
    public void setPodcastId(Long value) {
        $proxy.set(PODCAST_ID, value);
    }
    /**
     * @return true if object is same as this object, otherwise false.
     */
    @Override
    public boolean equals(Object obj) {
        // Two link rows are equal only when their proxies compare equal; a null argument fails
        // instanceof and yields false.
        return obj instanceof PlaylistEntity_Podcast && ((PlaylistEntity_Podcast) obj).$proxy.equals(this.$proxy);
    }

    /**
     * @return hash code of entity object.
     */
    @Override
    public int hashCode() {
        // Follows equals by hashing the proxy.
        return $proxy.hashCode();
    }

    /**
     * @return string representation of entity object.
     */
    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Transient and built per instance from the static $TYPE, which is already initialized when
     * any instance is constructed.
     */
    private transient final EntityProxy<PlaylistEntity_Podcast> $proxy = new EntityProxy<PlaylistEntity_Podcast>(this, $TYPE);
    /**
     * One half of the composite key with PODCAST_ID, so a given playlist–podcast pair can appear
     * only once. As a foreign key with CASCADE on delete, removing a playlist removes its link
     * rows.
     */
    public static final NumericAttribute<PlaylistEntity_Podcast, Integer> PLAYLIST_ID =
            new AttributeBuilder<PlaylistEntity_Podcast, Integer>("PlaylistId", Integer.class)
                    .setProperty(new Property<PlaylistEntity_Podcast, Integer>() {
                        @Override
                        public Integer get(PlaylistEntity_Podcast object) {
                            return object.PlaylistId;
                        }

                        @Override
                        public void set(PlaylistEntity_Podcast object, Integer value) {
                            object.PlaylistId = value;
                        }
                    })
                    .setPropertyName("PlaylistId")
                    .setPropertyState(new Property<PlaylistEntity_Podcast, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity_Podcast object) {
                            return object.$PlaylistId_state;
                        }

                        @Override
                        public void set(PlaylistEntity_Podcast object, PropertyState value) {
                            object.$PlaylistId_state = value;
                        }
                    })
                    .setKey(true)
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(PlaylistEntity.class)
                    .setReferencedAttribute(new Supplier<Attribute>() {
                        // The Supplier defers reading PlaylistEntity.ID until it is called, not
                        // while this class's static fields are being initialized.
                        @Override
                        public Attribute get() {
                            return PlaylistEntity.ID;
                        }
                    })
                    .setDeleteAction(ReferentialAction.CASCADE)
                    .setUpdateAction(ReferentialAction.CASCADE)
                    .buildNumeric();

    private PropertyState $PlaylistId_state;
    /**
     * The other half of the key. It references Podcast.PODCAST_ID with cascading delete and
     * update, so removing a podcast also removes its links to playlists.
     */
    public static final NumericAttribute<PlaylistEntity_Podcast, Long> PODCAST_ID =
            new AttributeBuilder<PlaylistEntity_Podcast, Long>("PodcastId", Long.class)
                    .setProperty(new Property<PlaylistEntity_Podcast, Long>() {
                        @Override
                        public Long get(PlaylistEntity_Podcast object) {
                            return object.PodcastId;
                        }

                        @Override
                        public void set(PlaylistEntity_Podcast object, Long value) {
                            object.PodcastId = value;
                        }
                    })
                    .setPropertyName("PodcastId")
                    .setPropertyState(new Property<PlaylistEntity_Podcast, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity_Podcast object) {
                            return object.$PodcastId_state;
                        }

                        @Override
                        public void set(PlaylistEntity_Podcast object, PropertyState value) {
                            object.$PodcastId_state = value;
                        }
                    })
                    .setKey(true)
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(Podcast.class)
                    .setReferencedAttribute(new Supplier<Attribute>() {
                        // Deferred like the supplier in PLAYLIST_ID, so Podcast's static field is
                        // read only when the supplier is called.
                        @Override
                        public Attribute get() {
                            return Podcast.PODCAST_ID;
                        }
                    })
                    .setDeleteAction(ReferentialAction.CASCADE)
                    .setUpdateAction(ReferentialAction.CASCADE)
                    .buildNumeric();

    private PropertyState $PodcastId_state;
    /**
     * $TYPE is named "Playlist_Podcast" and uses the abstract base class as its base type. It is
     * declared after both attributes so that static initialization hands addAttribute built values
     * and not null.
     */
    public static final Type<PlaylistEntity_Podcast> $TYPE =
            new TypeBuilder<PlaylistEntity_Podcast>(PlaylistEntity_Podcast.class, "Playlist_Podcast")
                    .setBaseType(AbstractPlaylistEntity_Podcast.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<PlaylistEntity_Podcast>() {
                        @Override
                        public PlaylistEntity_Podcast get() {
                            // Gives requery empty link rows to fill; each one gets its own proxy
                            // from the $proxy field initializer.
                            return new PlaylistEntity_Podcast();
                        }
                    })
                    .setProxyProvider(new Function<PlaylistEntity_Podcast, EntityProxy<PlaylistEntity_Podcast>>() {
                        @Override
                        public EntityProxy<PlaylistEntity_Podcast> apply(PlaylistEntity_Podcast entity) {
                            // Returns the instance's own proxy, so requery and the accessors share
                            // one state.
                            return entity.$proxy;
                        }
                    })
                    .addAttribute(PODCAST_ID)
                    .addAttribute(PLAYLIST_ID)
                    .build();
}
