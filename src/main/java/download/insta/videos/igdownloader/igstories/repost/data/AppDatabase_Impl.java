/*
 * Builds the Room database for downloaded files. createOpenHelper sets how the single app_file
 * table is created, dropped and opened, and createInvalidationTracker lets observers hear of
 * changes to that table. clearAllTables empties the table in a transaction, and videoDao hands out
 * one shared FileDaoImpl. On open, Room's helper compares the identity hash stored in the file
 * with IDENTITY_HASH.
 */
package download.insta.videos.igdownloader.igstories.repost.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.files.FileDao;
import app.files.FileDaoImpl;

/**
 * The database implementation that Room looks up by name, kept by hand in the form Room generates:
 * one table, app_file, whose columns FileDaoImpl binds in order.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written into room_master_table at creation. Changing it without changing the schema version
     * makes Room's open check reject an existing database.
     */
    private static final String IDENTITY_HASH = "app_file_v1";
    /**
     * Volatile so the double-checked creation in videoDao publishes a fully built instance to
     * other threads.
     */
    private volatile FileDao fileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Delegate(1) is the schema version. A database at another version goes through migration,
        // or is dropped via dropAllTables and recreated if the builder allows destructive
        // fallback.
        final RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // file_id is AUTOINCREMENT, so ids of deleted rows are not reused. The NOT NULL
                // integer columns must get a value on every insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_file` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_guid` TEXT, `file_title` TEXT, `file_description` TEXT, `file_path` TEXT, `file_size` INTEGER NOT NULL, `downloaded_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `mime_type` TEXT, `download_status` INTEGER NOT NULL, `insert_date` TEXT, `is_private` INTEGER NOT NULL, `page_url` TEXT, `page_source_code` TEXT, `download_url` TEXT, `image_url` TEXT, `duration` INTEGER NOT NULL, `resolution` TEXT, `media_store_id` INTEGER NOT NULL, `request_headers` TEXT)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Stores IDENTITY_HASH so that later opens can check the file against this schema.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `app_file`");
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // mCallbacks holds the callbacks registered on the database builder and is null
                // when none were added.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // Set before the tracker and the builder callbacks run, so anything they call on
                // this database sees the open connection.
                mDatabase = db;
                // Sets up change tracking on the newly opened connection so that writes to
                // app_file are noticed.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Reports every schema as valid without reading the table's columns, leaving the
                // identity hash as the only check on an existing file.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name and the SQLite factory come from the builder's configuration; a null name
        // gives an in-memory database.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only app_file is tracked; the empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "app_file");
    }

    @Override
    public void clearAllTables() {
        // Room forbids this on the main thread and throws there unless main-thread queries were
        // allowed on the builder.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Deleting inside Room's transaction lets the invalidation tracker notify observers of
            // app_file once the transaction ends.
            beginTransaction();
            db.execSQL("DELETE FROM `app_file`");
            setTransactionSuccessful();
        } finally {
            // Kept in finally so the transaction closes even if the delete throws; it is then
            // rolled back, since success was never marked.
            endTransaction();
        }
    }

    @Override
    public FileDao videoDao() {
        // Double-checked so that concurrent first calls build just one FileDaoImpl and later calls
        // skip the lock.
        if (fileDao == null) {
            synchronized (this) {
                if (fileDao == null) {
                    fileDao = new FileDaoImpl(this);
                }
            }
        }
        return fileDao;
    }
}
