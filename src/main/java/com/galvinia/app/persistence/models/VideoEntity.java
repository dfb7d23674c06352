/*
 * Binds the Video contract to requery and Android parceling through six nullable columns: uuid
 * (the key), title, description, url, imageUrl and publishedAt, each backed by a private field.
 * Each static attribute pairs a Property that reads or writes its field with a second Property
 * over a matching PropertyState slot. $TYPE collects all six attributes with a factory and a proxy
 * provider. The public accessors route through the per-instance EntityProxy, which uses those
 * Property objects. Equality, hashing, toString and Parcel transport are delegated to the proxy or
 * to PARCELER.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.Persistable;
import io.requery.android.EntityParceler;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.Date;

/**
 * Mutable entity. A new instance has every field null, so a Video built by a caller stays empty
 * until its setters run or the store fills it from a row.
 */
public class VideoEntity implements Video, Persistable, Parcelable {

    /**
     * Backing fields, touched directly only by the attribute Property objects; everything else
     * reaches them through the proxy.
     */
    private String uuid;
    private String title;
    private String description;
    private String url;
    private String imageUrl;
    private Date publishedAt;

    /**
     * Key column uuid. buildString yields a StringAttribute, which gives queries string operations
     * on this column. The key is marked nullable and not generated, so its value is whatever
     * setUuid stored, and null for a fresh instance.
     */
    public static final StringAttribute<VideoEntity, String> UUID = new AttributeBuilder<VideoEntity, String>("uuid", String.class)
            .setProperty(new Property<VideoEntity, String>() {
                @Override
                public String get(VideoEntity entity) {
                    return entity.uuid;
                }

                @Override
                public void set(VideoEntity entity, String uuid) {
                    entity.uuid = uuid;
                }
            })
            .setPropertyName("getUuid")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$uuid_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$uuid_state = state;
                }
            })
            .setKey(true)
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildString();
    /**
     * State slot for uuid. It can be declared after the attribute that uses it because the
     * anonymous accessors read the instance field only when called with an entity.
     */
    private PropertyState $uuid_state;

    /**
     * Title column: a plain nullable string with the same accessor and state pattern as UUID, but
     * not a key.
     */
    public static final StringAttribute<VideoEntity, String> TITLE = new AttributeBuilder<VideoEntity, String>("title", String.class)
            .setProperty(new Property<VideoEntity, String>() {
                @Override
                public String get(VideoEntity entity) {
                    return entity.title;
                }

                @Override
                public void set(VideoEntity entity, String title) {
                    entity.title = title;
                }
            })
            .setPropertyName("getTitle")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$title_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$title_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildString();
    private PropertyState $title_state;

    /**
     * Description column. It is nullable, so a video whose description was never set is stored as
     * NULL.
     */
    public static final StringAttribute<VideoEntity, String> DESCRIPTION = new AttributeBuilder<VideoEntity, String>("description", String.class)
            .setProperty(new Property<VideoEntity, String>() {
                @Override
                public String get(VideoEntity entity) {
                    return entity.description;
                }

                @Override
                public void set(VideoEntity entity, String description) {
                    entity.description = description;
                }
            })
            .setPropertyName("getDescription")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$description_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$description_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildString();
    private PropertyState $description_state;

    /**
     * Column url. The first builder argument is the column name, and setPropertyName links the
     * attribute to the getter of the same meaning in Video.
     */
    public static final StringAttribute<VideoEntity, String> URL = new AttributeBuilder<VideoEntity, String>("url", String.class)
            .setProperty(new Property<VideoEntity, String>() {
                @Override
                public String get(VideoEntity entity) {
                    return entity.url;
                }

                @Override
                public void set(VideoEntity entity, String url) {
                    entity.url = url;
                }
            })
            .setPropertyName("getUrl")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$url_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$url_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildString();
    private PropertyState $url_state;

    /**
     * Column imageUrl, a separate nullable string beside url, so either link can be present
     * without the other.
     */
    public static final StringAttribute<VideoEntity, String> IMAGE_URL = new AttributeBuilder<VideoEntity, String>("imageUrl", String.class)
            .setProperty(new Property<VideoEntity, String>() {
                @Override
                public String get(VideoEntity entity) {
                    return entity.imageUrl;
                }

                @Override
                public void set(VideoEntity entity, String imageUrl) {
                    entity.imageUrl = imageUrl;
                }
            })
            .setPropertyName("getImageUrl")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$imageUrl_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$imageUrl_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildString();
    private PropertyState $imageUrl_state;

    /**
     * Publish time stored as a Date. Because it is built with buildNumeric it is a
     * NumericAttribute, so queries can compare and order videos by it, for example newest first.
     */
    public static final NumericAttribute<VideoEntity, Date> PUBLISHED_AT = new AttributeBuilder<VideoEntity, Date>("publishedAt", Date.class)
            .setProperty(new Property<VideoEntity, Date>() {
                @Override
                public Date get(VideoEntity entity) {
                    return entity.publishedAt;
                }

                @Override
                public void set(VideoEntity entity, Date publishedAt) {
                    entity.publishedAt = publishedAt;
                }
            })
            .setPropertyName("getPublishedAt")
            .setPropertyState(new Property<VideoEntity, PropertyState>() {
                @Override
                public PropertyState get(VideoEntity entity) {
                    return entity.$publishedAt_state;
                }

                @Override
                public void set(VideoEntity entity, PropertyState state) {
                    entity.$publishedAt_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildNumeric();
    private PropertyState $publishedAt_state;

    /**
     * Model registered under the name Video, with Video as its base type. It comes after all six
     * attributes, since static fields initialize top to bottom and addAttribute needs them
     * non-null. The factory gives the store empty instances to fill from rows, and the proxy
     * provider returns each instance's own proxy.
     */
    public static final Type<VideoEntity> $TYPE = new TypeBuilder<>(VideoEntity.class, "Video")
            .setBaseType(Video.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<VideoEntity>() {
                @Override
                public VideoEntity get() {
                    return new VideoEntity();
                }
            })
            .setProxyProvider(new Function<VideoEntity, EntityProxy<VideoEntity>>() {
                @Override
                public EntityProxy<VideoEntity> apply(VideoEntity entity) {
                    return entity.$proxy;
                }
            })
            .addAttribute(PUBLISHED_AT)
            .addAttribute(DESCRIPTION)
            .addAttribute(TITLE)
            .addAttribute(UUID)
            .addAttribute(URL)
            .addAttribute(IMAGE_URL)
            .build();

    /**
     * @return the value of uuid
     */
    @Override
    public String getUuid() {
        // The proxy resolves the value through UUID's Property; for a fresh instance it is null.
        return $proxy.get(UUID);
    }

    /**
     * Set the value of uuid
     *
     * @param uuid new value.
     */
    public void setUuid(String uuid) {
        // Routed through the proxy, so the change is recorded in $uuid_state rather than only
        // stored in the field.
        $proxy.set(UUID, uuid);
    }

    /**
     * @return the value of title
     */
    @Override
    public String getTitle() {
        return $proxy.get(TITLE);
    }

    /**
     * Set the value of title
     *
     * @param title new value.
     */
    public void setTitle(String title) {
        // Same pattern as setUuid; writing the title field directly would leave $title_state
        // unaware of the change.
        $proxy.set(TITLE, title);
    }

    /**
     * @return the value of description
     */
    @Override
    public String getDescription() {
        return $proxy.get(DESCRIPTION);
    }

    /**
     * Set the value of description
     *
     * @param description new value.
     */
    public void setDescription(String description) {
        $proxy.set(DESCRIPTION, description);
    }

    /**
     * @return the value of url
     */
    @Override
    public String getUrl() {
        // May be null, because URL is declared nullable and nothing here sets a default.
        return $proxy.get(URL);
    }

    /**
     * Set the value of url
     *
     * @param url new value.
     */
    public void setUrl(String url) {
        $proxy.set(URL, url);
    }

    /**
     * @return the value of imageUrl
     */
    @Override
    public String getImageUrl() {
        return $proxy.get(IMAGE_URL);
    }

    /**
     * Set the value of imageUrl
     *
     * @param imageUrl new value.
     */
    public void setImageUrl(String imageUrl) {
        $proxy.set(IMAGE_URL, imageUrl);
    }

    /**
     * @return the value of publishedAt
     */
    @Override
    public Date getPublishedAt() {
        // Returns a Date or null; PUBLISHED_AT carries no default, so an unset publish time reads
        // as null.
        return $proxy.get(PUBLISHED_AT);
    }

    /**
     * Set the value of publishedAt
     *
     * @param publishedAt new value.
     */
    public void setPublishedAt(Date publishedAt) {
        // Tracked through $publishedAt_state like the string setters.
        $proxy.set(PUBLISHED_AT, publishedAt);
    }

    /**
     * One proxy per instance, bound to this object and the already-built $TYPE. It is transient,
     * so Java serialization skips it; Parcel transport goes through PARCELER.
     */
    private transient final EntityProxy<VideoEntity> $proxy = new EntityProxy<VideoEntity>(this, $TYPE);

    /**
     * Equal only when the other object is a VideoEntity whose proxy equals this one's, so the
     * proxy decides, not object identity. hashCode below uses the same proxy to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VideoEntity && ((VideoEntity) obj).$proxy.equals($proxy);
    }

    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. PARCELER writes the values laid out by $TYPE, and CREATOR reads them back
     * in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELER.writeToParcel(this, dest);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild VideoEntity objects and arrays
     * from a Parcel.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return PARCELER.readFromParcel(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    /**
     * Built from $TYPE, which is initialized above it, and used only when writeToParcel or CREATOR
     * runs, after class initialization has finished.
     */
    static final EntityParceler<VideoEntity> PARCELER = new EntityParceler<VideoEntity>($TYPE);
}
