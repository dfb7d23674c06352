/*
 * Hands out one shared reactive requery store over the app's SQLite database. The store is built
 * on first use from the Models.DEFAULT schema at version 4, using the context held by a lazily
 * created singleton.
 */
package com.galvinia.app.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galvinia.app.BaseApplication;
import com.galvinia.app.persistence.models.Models;

import io.requery.Persistable;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.Configuration;
import io.requery.sql.EntityDataStore;

public class DataManager {

    private static DataManager instance;

    private static ReactiveEntityStore<Persistable> dataStore;

    private Context mContext;

    private static final int DB_VERSION = 4;

    /**
     * Double-checked locking, so only the first caller builds the instance from BaseApplication's
     * context.
     */
    private static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(BaseApplication.getApp());
                }
            }
        }
        return instance;
    }

    private DataManager(Context context) {
        mContext = context;
    }

    /**
     * Get an reactive database connection
     */
    public static synchronized ReactiveEntityStore<Persistable> getData() {
        if (dataStore == null) {
            DatabaseSource source = new DatabaseSource(getInstance().mContext, Models.DEFAULT, DB_VERSION) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only an exact 3 to 4 upgrade adds the downloadId column; any other version
                    // pair goes straight to the base upgrade.
                    if (oldVersion == 3 && newVersion == 4) {
                        try {
                            // An SQLException here is ignored, so the base upgrade below still
                            // runs.
                            db.execSQL("ALTER TABLE podcast ADD COLUMN downloadId INT DEFAULT 0");
                        } catch (SQLException exception) {
                        }
                    }
                    super.onUpgrade(db, oldVersion, newVersion);
                }
            };
            Configuration config = source.getConfiguration();
            // Wraps the blocking entity store so callers get RxJava types; later calls return this
            // same store.
            dataStore = ReactiveSupport.toReactiveStore(new EntityDataStore<>(config));
        }
        return dataStore;
    }

}
