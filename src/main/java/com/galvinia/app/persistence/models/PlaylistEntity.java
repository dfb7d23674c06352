/*
 * Maps a playlist row for requery. Every getter and setter goes through the per-instance
 * EntityProxy, which reads and writes the private fields through the static attribute descriptors
 * and keeps a PropertyState for each field. The attributes describe the columns: an int key id
 * that is neither generated nor nullable, five nullable strings, and a many-to-many set of
 * podcasts joined through PlaylistEntity_Podcast. $TYPE gathers all seven attributes and supplies
 * a factory and a proxy lookup; the proxy and the Android parceler are both built from it.
 * Equality, hashing and text all defer to the proxy.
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
import io.requery.meta.NumericAttribute;
import io.requery.meta.SetAttributeBuilder;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.query.Order;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.Set;

public class PlaylistEntity implements Playlist, Persistable, Parcelable {

    /**
     * Reads through the proxy, which gets the value from the id field by way of ID's IntProperty;
     * the key is declared non-nullable.
     */
    public int getId() {
        return $proxy.get(ID);
    }
    /**
     * Writes through the proxy rather than the field, so the proxy, not this class, updates both
     * id and $id_state.
     */
    public void setId(int id) {
        $proxy.set(ID, id);
    }

    /**
     * There is no setter, and PODCASTS is marked read-only; the attribute is declared nullable, so
     * callers should allow for a null set.
     */
    public Set<Podcast> getPodcasts() {
        return $proxy.get(PODCASTS);
    }

    /**
     * Like the URL and image getters below, this reads through the proxy; TITLE is nullable, so
     * null is a valid result.
     */
    public String getTitle() {
        return $proxy.get(TITLE);
    }
    /**
     * Goes through the proxy so $title_state is kept in step with the field; assigning title
     * directly would bypass it.
     */
    public void setTitle(String title) {
        $proxy.set(TITLE, title);
    }

    public String getUrl() {
        return $proxy.get(URL);
    }
    public void setUrl(String url) {
        $proxy.set(URL, url);
    }

    /**
     * The three image getters differ only in the attribute they pass: IMAGE_SMALL, IMAGE_MEDIUM or
     * IMAGE_LARGE.
     */
    public String getImageSmall() {
        return $proxy.get(IMAGE_SMALL);
    }
    public void setImageSmall(String imageSmall) {
        $proxy.set(IMAGE_SMALL, imageSmall);
    }

    public String getImageMedium() {
        return $proxy.get(IMAGE_MEDIUM);
    }
    public void setImageMedium(String imageMedium) {
        $proxy.set(IMAGE_MEDIUM, imageMedium);
    }

    public String getImageLarge() {
        return $proxy.get(IMAGE_LARGE);
    }
    public void setImageLarge(String imageLarge) {
        $proxy.set(IMAGE_LARGE, imageLarge);
    }

    /**
     * The backing fields are touched only by the Property objects in the attributes below; the
     * accessors above never read or write them directly.
     */
    private int id;

    /**
     * Filled and read only through PODCASTS' Property; nothing in this class creates the set.
     */
    private Set<Podcast> podcasts;

    private String title;
    private String url;

    private String imageSmall;
    private String imageMedium;
    private String imageLarge;

    /**
     * @return true if object is same as this object, otherwise false.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality follows the proxies' comparison, not these fields; a null argument fails
        // instanceof and yields false.
        return obj instanceof PlaylistEntity && ((PlaylistEntity) obj).$proxy.equals(this.$proxy);
    }

    /**
     * @return hash code of entity object.
     */
    @Override
    public int hashCode() {
        // Uses the same proxy as equals, so entities that compare equal also hash alike.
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
     * Marked transient to keep it out of Java serialization. It can use $TYPE here because static
     * fields are initialized before any instance is constructed.
     */
    private transient final EntityProxy<PlaylistEntity> $proxy = new EntityProxy<PlaylistEntity>(this, $TYPE);
    /**
     * Uses an IntProperty so the primitive getInt/setInt avoid boxing. The boxed set unboxes its
     * Integer, so passing null throws, which fits setNullable(false). Because setGenerated(false)
     * is set, the key value comes from setId.
     */
    public static final NumericAttribute<PlaylistEntity, Integer> ID =
            new AttributeBuilder<PlaylistEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<PlaylistEntity>() {
                        @Override
                        public void setInt(PlaylistEntity object, int value) {
                            object.id = value;
                        }

                        @Override
                        public int getInt(PlaylistEntity object) {
                            return object.id;
                        }

                        @Override
                        public Integer get(PlaylistEntity object) {
                            return object.id;
                        }

                        @Override
                        public void set(PlaylistEntity object, Integer value) {
                            object.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$id_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$id_state = value;
                        }
                    })
                    .setKey(true)
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(false)
                    .setUnique(false)
                    .buildNumeric();

    /**
     * Holds the PropertyState that the proxy keeps for id; only the setPropertyState accessor
     * above reads or writes it.
     */
    private PropertyState $id_state;
    /**
     * Declares the many-to-many link to Podcast through the join type PlaylistEntity_Podcast, with
     * Podcast.PLAYLISTS as the opposite side. CascadeAction.SAVE carries a save of the playlist on
     * to its podcasts. The set is ordered by Podcast.PUBLISHED_AT in descending order, so the most
     * recently published podcast comes first.
     */
    public static final Attribute<PlaylistEntity, Set<Podcast>> PODCASTS =
            new SetAttributeBuilder<PlaylistEntity, Set<Podcast>, Podcast>("podcasts", Set.class, Podcast.class)
                    .setProperty(new Property<PlaylistEntity, Set<Podcast>>() {
                        @Override
                        public Set<Podcast> get(PlaylistEntity object) {
                            return object.podcasts;
                        }

                        @Override
                        public void set(PlaylistEntity object, Set<Podcast> value) {
                            object.podcasts = value;
                        }
                    })
                    .setPropertyName("getPodcasts")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$podcasts_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$podcasts_state = value;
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
                        // Wrapped in a Supplier so that Podcast's static field is read only when
                        // the supplier is called, not while this class's static fields are being
                        // initialized.
                        @Override
                        public Attribute get() {
                            return Podcast.PLAYLISTS;
                        }
                    })
                    .setOrderByAttribute(new Supplier<Attribute>() {
                        @Override
                        public Attribute get() {
                            // Paired with Order.DESC below: for example, a podcast whose
                            // PUBLISHED_AT is later sorts ahead of an earlier one.
                            return Podcast.PUBLISHED_AT;
                        }
                    })
                    .setOrderByDirection(Order.DESC)
                    .build();

    /**
     * Tracks the state of podcasts for the proxy; like the other state fields, it is read and
     * written only through its attribute's state accessor.
     */
    private PropertyState $podcasts_state;
    /**
     * Describes a nullable, non-unique string column title. URL and the three image attributes
     * below are built the same way, each with its own field and state.
     */
    public static final StringAttribute<PlaylistEntity, String> TITLE =
            new AttributeBuilder<PlaylistEntity, String>("title", String.class)
                    .setProperty(new Property<PlaylistEntity, String>() {
                        @Override
                        public String get(PlaylistEntity object) {
                            return object.title;
                        }

                        @Override
                        public void set(PlaylistEntity object, String value) {
                            object.title = value;
                        }
                    })
                    .setPropertyName("getTitle")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$title_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$title_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .buildString();

    private PropertyState $title_state;
    /**
     * Matches TITLE except for the column name url and its own field and state.
     */
    public static final StringAttribute<PlaylistEntity, String> URL =
            new AttributeBuilder<PlaylistEntity, String>("url", String.class)
                    .setProperty(new Property<PlaylistEntity, String>() {
                        @Override
                        public String get(PlaylistEntity object) {
                            return object.url;
                        }

                        @Override
                        public void set(PlaylistEntity object, String value) {
                            object.url = value;
                        }
                    })
                    .setPropertyName("getUrl")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$url_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$url_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .buildString();

    private PropertyState $url_state;
    /**
     * The three image columns are built like TITLE, each storing one nullable string.
     */
    public static final StringAttribute<PlaylistEntity, String> IMAGE_SMALL =
            new AttributeBuilder<PlaylistEntity, String>("imageSmall", String.class)
                    .setProperty(new Property<PlaylistEntity, String>() {
                        @Override
                        public String get(PlaylistEntity object) {
                            return object.imageSmall;
                        }

                        @Override
                        public void set(PlaylistEntity object, String value) {
                            object.imageSmall = value;
                        }
                    })
                    .setPropertyName("getImageSmall")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$imageSmall_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$imageSmall_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .buildString();

    private PropertyState $imageSmall_state;
    public static final StringAttribute<PlaylistEntity, String> IMAGE_MEDIUM =
            new AttributeBuilder<PlaylistEntity, String>("imageMedium", String.class)
                    .setProperty(new Property<PlaylistEntity, String>() {
                        @Override
                        public String get(PlaylistEntity object) {
                            return object.imageMedium;
                        }

                        @Override
                        public void set(PlaylistEntity object, String value) {
                            object.imageMedium = value;
                        }
                    })
                    .setPropertyName("getImageMedium")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$imageMedium_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$imageMedium_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .buildString();

    private PropertyState $imageMedium_state;
    public static final StringAttribute<PlaylistEntity, String> IMAGE_LARGE =
            new AttributeBuilder<PlaylistEntity, String>("imageLarge", String.class)
                    .setProperty(new Property<PlaylistEntity, String>() {
                        @Override
                        public String get(PlaylistEntity object) {
                            return object.imageLarge;
                        }

                        @Override
                        public void set(PlaylistEntity object, String value) {
                            object.imageLarge = value;
                        }
                    })
                    .setPropertyName("getImageLarge")
                    .setPropertyState(new Property<PlaylistEntity, PropertyState>() {
                        @Override
                        public PropertyState get(PlaylistEntity object) {
                            return object.$imageLarge_state;
                        }

                        @Override
                        public void set(PlaylistEntity object, PropertyState value) {
                            object.$imageLarge_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .buildString();

    private PropertyState $imageLarge_state;
    /**
     * $TYPE is named "Playlist", uses the Playlist interface as its base type and is cacheable. It
     * is declared after every attribute because static fields initialize in textual order, so each
     * addAttribute call receives a built attribute and not null. The order of the addAttribute
     * calls does not follow the order of the declarations.
     */
    public static final Type<PlaylistEntity> $TYPE =
            new TypeBuilder<PlaylistEntity>(PlaylistEntity.class, "Playlist")
                    .setBaseType(Playlist.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<PlaylistEntity>() {
                        @Override
                        public PlaylistEntity get() {
                            // Used by requery to create empty instances. Each new instance gets
                            // its own proxy from the $proxy field initializer.
                            return new PlaylistEntity();
                        }
                    })
                    .setProxyProvider(new Function<PlaylistEntity, EntityProxy<PlaylistEntity>>() {
                        @Override
                        public EntityProxy<PlaylistEntity> apply(PlaylistEntity entity) {
                            // Hands requery the instance's own proxy, so requery and the accessors
                            // both work through the same state.
                            return entity.$proxy;
                        }
                    })
                    .addAttribute(IMAGE_SMALL)
                    .addAttribute(TITLE)
                    .addAttribute(ID)
                    .addAttribute(IMAGE_MEDIUM)
                    .addAttribute(PODCASTS)
                    .addAttribute(URL)
                    .addAttribute(IMAGE_LARGE)
                    .build();

    /**
     * Built from $TYPE during static initialization, so it must stay after $TYPE; placed earlier,
     * it would receive null.
     */
    static final EntityParceler<PlaylistEntity> PARCELER = new EntityParceler<>($TYPE);

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not passed on; the parceler writes the entity according to $TYPE.
        PlaylistEntity.PARCELER.writeToParcel(this, dest);
    }

    public static final Creator<PlaylistEntity> CREATOR = new Creator<PlaylistEntity>() {
        @Override
        public PlaylistEntity createFromParcel(Parcel in) {
            // Reads with the same PARCELER that writeToParcel uses, so writing and reading agree
            // on which attributes are stored and in what order.
            return PlaylistEntity.PARCELER.readFromParcel(in);
        }

        @Override
        public PlaylistEntity[] newArray(int size) {
            // Required by the Parcelable contract; the elements of the returned array start out
            // null.
            return new PlaylistEntity[size];
        }
    };
}
