/*
 * Maps a queue entry onto requery's persistence model and Android's Parcel mechanism; the entry
 * holds an int id, an int position, a Podcast and the Queue it belongs to. Each static attribute
 * binds one column to a private field through Property accessors, and also to a PropertyState
 * slot. $TYPE gathers those attributes together with a factory and a proxy provider. Public
 * getters and setters go through the per-instance EntityProxy rather than touching fields.
 * Equality, hashing, text form and parceling are delegated to that proxy or to an EntityParceler
 * built from $TYPE.
 */
package com.galvinia.app.persistence.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.ReferentialAction;
import io.requery.android.EntityParceler;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.Cardinality;
import io.requery.meta.NumericAttribute;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * Implements QueueItem for requery. An instance holds its own EntityProxy whether a caller made it
 * or the $TYPE factory made it while rows were being loaded.
 */
public class QueueItemEntity implements QueueItem, Persistable, Parcelable {

    /**
     * State slots, read and written only through the setPropertyState accessors below; the proxy
     * uses them to track whether each attribute has been loaded or changed.
     */
    private PropertyState $id_state;
    private PropertyState $podcast_state;
    private PropertyState $position_state;
    private PropertyState $queue_state;

    /**
     * Backing fields. The attribute Property objects read and write them directly, so code outside
     * those accessors should use the getters and setters, which keep the proxy informed.
     */
    private int id;

    private Podcast podcast;

    private Queue queue;

    private int position;
    /**
     * Primary key column id. It uses an IntProperty, so the proxy can get and set it as a
     * primitive int without boxing. It is non-nullable and not generated, so the stored value is
     * whatever the field holds: 0 for a new instance unless setId is called.
     */
    public static final NumericAttribute<QueueItemEntity, Integer> ID = new AttributeBuilder<QueueItemEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<QueueItemEntity>() {
                @Override
                public Integer get(QueueItemEntity entity) {
                    return entity.id;
                }

                @Override
                public void set(QueueItemEntity entity, Integer id) {
                    entity.id = id;
                }

                @Override
                public int getInt(QueueItemEntity entity) {
                    return entity.id;
                }

                @Override
                public void setInt(QueueItemEntity entity, int id) {
                    entity.id = id;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<QueueItemEntity, PropertyState>() {
                @Override
                public PropertyState get(QueueItemEntity entity) {
                    return entity.$id_state;
                }

                @Override
                public void set(QueueItemEntity entity, PropertyState state) {
                    entity.$id_state = state;
                }
            })
            .setKey(true)
            .setUnique(false)
            .setNullable(false)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildNumeric();

    /**
     * Query-only expression over the raw podcast foreign-key column, typed long, so queries can
     * filter on a podcast's id without loading a Podcast. It shares the column name podcast with
     * PODCAST, has no property accessor, and is added to $TYPE as an expression rather than an
     * attribute.
     */
    public static final QueryExpression<Long> PODCAST_ID = new AttributeBuilder<QueueItemEntity, Long>("podcast", long.class)
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .setForeignKey(true)
            .setReferencedClass(Podcast.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                // The referenced key is returned through a Supplier, so Podcast's static field is
                // read only when the supplier is called, not while this class's statics are still
                // being initialized.
                @Override
                public Attribute get() {
                    return Podcast.PODCAST_ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .build();

    /**
     * Object side of the same podcast column: the proxy stores a Podcast in the field, and the
     * foreign key targets Podcast.PODCAST_ID. A delete or update of that podcast row cascades to
     * this row. Saving this entity also saves the referenced podcast (CascadeAction.SAVE). The
     * value may be null, and cardinality is one-to-one.
     */
    public static final QueryAttribute<QueueItemEntity, Podcast> PODCAST = new AttributeBuilder<QueueItemEntity, Podcast>("podcast", Podcast.class)
            .setProperty(new Property<QueueItemEntity, Podcast>() {
                @Override
                public Podcast get(QueueItemEntity entity) {
                    return entity.podcast;
                }

                @Override
                public void set(QueueItemEntity entity, Podcast podcast) {
                    entity.podcast = podcast;
                }
            })
            .setPropertyName("getPodcast")
            .setPropertyState(new Property<QueueItemEntity, PropertyState>() {
                @Override
                public PropertyState get(QueueItemEntity entity) {
                    return entity.$podcast_state;
                }

                @Override
                public void set(QueueItemEntity entity, PropertyState state) {
                    entity.$podcast_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .setForeignKey(true)
            .setReferencedClass(Podcast.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return Podcast.PODCAST_ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setCardinality(Cardinality.ONE_TO_ONE)
            .build();

    /**
     * Query-only int expression over the raw queue foreign-key column. It pairs with QUEUE the way
     * PODCAST_ID pairs with PODCAST. Its mapped attribute, QueueEntity.ITEMS, names the collection
     * on the other side of the relation.
     */
    public static final QueryExpression<Integer> QUEUE_ID = new AttributeBuilder<QueueItemEntity, Integer>("queue", int.class)
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .setForeignKey(true)
            .setReferencedClass(QueueEntity.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return QueueEntity.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return QueueEntity.ITEMS;
                }
            })
            .build();

    /**
     * Many-to-one link to a QueueEntity through its ID, with cascading delete and update, so
     * removing a queue row removes its item rows. The mapped attribute ties this column to
     * QueueEntity.ITEMS, which means this table holds the foreign key behind that collection.
     */
    public static final QueryAttribute<QueueItemEntity, Queue> QUEUE = new AttributeBuilder<QueueItemEntity, Queue>("queue", Queue.class)
            .setProperty(new Property<QueueItemEntity, Queue>() {
                @Override
                public Queue get(QueueItemEntity entity) {
                    return entity.queue;
                }

                @Override
                public void set(QueueItemEntity entity, Queue queue) {
                    entity.queue = queue;
                }
            })
            .setPropertyName("getQueue")
            .setPropertyState(new Property<QueueItemEntity, PropertyState>() {
                @Override
                public PropertyState get(QueueItemEntity entity) {
                    return entity.$queue_state;
                }

                @Override
                public void set(QueueItemEntity entity, PropertyState state) {
                    entity.$queue_state = state;
                }
            })
            .setUnique(false)
            .setNullable(true)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .setForeignKey(true)
            .setReferencedClass(QueueEntity.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return QueueEntity.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setCardinality(Cardinality.MANY_TO_ONE)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return QueueEntity.ITEMS;
                }
            })
            .build();

    /**
     * Non-nullable int column position, with the same primitive get and set as ID. A new instance
     * holds 0 until setPosition is called.
     */
    public static final NumericAttribute<QueueItemEntity, Integer> POSITION = new AttributeBuilder<QueueItemEntity, Integer>("position", int.class)
            .setProperty(new IntProperty<QueueItemEntity>() {
                @Override
                public Integer get(QueueItemEntity entity) {
                    return entity.position;
                }

                @Override
                public void set(QueueItemEntity entity, Integer position) {
                    entity.position = position;
                }

                @Override
                public int getInt(QueueItemEntity entity) {
                    return entity.position;
                }

                @Override
                public void setInt(QueueItemEntity entity, int position) {
                    entity.position = position;
                }
            })
            .setPropertyName("getPosition")
            .setPropertyState(new Property<QueueItemEntity, PropertyState>() {
                @Override
                public PropertyState get(QueueItemEntity entity) {
                    return entity.$position_state;
                }

                @Override
                public void set(QueueItemEntity entity, PropertyState state) {
                    entity.$position_state = state;
                }
            })
            .setUnique(false)
            .setNullable(false)
            .setLazy(false)
            .setReadOnly(false)
            .setGenerated(false)
            .buildNumeric();

    /**
     * Entity model registered under the name QueueItem. It must stay below every attribute field:
     * static initializers run top to bottom, so moving it up would hand null to addAttribute. The
     * factory supplies blank instances for the store to fill from rows, and the proxy provider
     * lets the store reach each instance's proxy.
     */
    public static final Type<QueueItemEntity> $TYPE = new TypeBuilder<>(QueueItemEntity.class, "QueueItem")
            .setBaseType(QueueItem.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<QueueItemEntity>() {
                @Override
                public QueueItemEntity get() {
                    return new QueueItemEntity();
                }
            })
            .setProxyProvider(new Function<QueueItemEntity, EntityProxy<QueueItemEntity>>() {
                @Override
                public EntityProxy<QueueItemEntity> apply(QueueItemEntity entity) {
                    return entity.$proxy;
                }
            })
            .addAttribute(POSITION)
            .addAttribute(ID)
            .addAttribute(PODCAST)
            .addAttribute(QUEUE)
            .addExpression(PODCAST_ID)
            .addExpression(QUEUE_ID)
            .build();

    /**
     * Reads through the proxy, which fetches the value via ID's Property; the Integer it returns
     * is unboxed to int.
     */
    @Override
    public int getId() {
        return $proxy.get(ID);
    }

    /**
     * Writes through the proxy instead of the field, so the proxy can mark the id as modified in
     * $id_state.
     */
    public void setId(int id) {
        $proxy.set(ID, id);
    }

    @Override
    public Podcast getPodcast() {
        return $proxy.get(PODCAST);
    }

    /**
     * Only changes this entity in memory. Because of CascadeAction.SAVE, the new podcast is saved
     * along with this item when the item itself is saved.
     */
    public void setPodcast(Podcast podcast) {
        $proxy.set(PODCAST, podcast);
    }

    @Override
    public Queue getQueue() {
        return $proxy.get(QUEUE);
    }

    /**
     * Setting the queue here fills the foreign-key column on the next save; QueueEntity.ITEMS is
     * the matching collection on the queue side.
     */
    public void setQueue(Queue queue) {
        $proxy.set(QUEUE, queue);
    }

    @Override
    public int getPosition() {
        return $proxy.get(POSITION);
    }

    /**
     * Goes through the proxy like the other setters, so the change is tracked in $position_state.
     */
    public void setPosition(int position) {
        $proxy.set(POSITION, position);
    }

    /**
     * One proxy per instance, bound to this object and $TYPE. $TYPE is already built here because
     * static fields are initialized before any instance exists. It is transient, so Java
     * serialization skips it; Parcel transport uses PARCELER instead.
     */
    private transient final EntityProxy<QueueItemEntity> $proxy = new EntityProxy<>(this, $TYPE);

    /**
     * Equal only when the other object is also a QueueItemEntity and the two proxies are equal, so
     * the proxy decides, not object identity. hashCode uses the same proxy to stay consistent with
     * this.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof QueueItemEntity && ((QueueItemEntity) obj).$proxy.equals($proxy);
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
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. PARCELER writes the attribute values as $TYPE describes them, and CREATOR
     * reads them back in the same layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELER.writeToParcel(this, dest);
    }

    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR, so this
     * name and modifier must stay as they are.
     */
    public static final Creator<QueueItemEntity> CREATOR = new Creator<QueueItemEntity>() {
        @Override
        public QueueItemEntity createFromParcel(Parcel in) {
            return PARCELER.readFromParcel(in);
        }

        @Override
        public QueueItemEntity[] newArray(int size) {
            return new QueueItemEntity[size];
        }
    };

    /**
     * Declared last, yet writeToParcel and CREATOR can still use it, because they run only after
     * class initialization has finished and $TYPE is set.
     */
    static final EntityParceler<QueueItemEntity> PARCELER = new EntityParceler<QueueItemEntity>($TYPE);
}
