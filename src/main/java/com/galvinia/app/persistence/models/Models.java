/*
 * Gathers the eight generated entity types into the requery model named default, which DataManager
 * opens as the database schema; the private constructor keeps this holder from being instantiated.
 */
package com.galvinia.app.persistence.models;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {
    public static final EntityModel DEFAULT =
            new EntityModelBuilder("default")
                    .addType(NewsEntity.$TYPE)
                    .addType(PlaylistEntity.$TYPE)
                    .addType(PlaylistEntity_Podcast.$TYPE)
                    .addType(Podcast.$TYPE)
                    .addType(PodcastInsertionEntity.$TYPE)
                    .addType(QueueEntity.$TYPE)
                    .addType(QueueItemEntity.$TYPE)
                    .addType(VideoEntity.$TYPE)
                    .build();

    private Models() {
    }
}
