package download.insta.videos.igdownloader.igstories.repost.data

import android.content.Context
import app.files.FileDao
import logging.ErrorLogger
import migrations.Migrations
import app.messaging.impl.Database
import persistence.Databases
import sqlite.SqlDatabase

/**
 * The app's database, created once and shared as a single instance.
 */
abstract class AppDatabase : Database() {
    /**
     * Returns the Data Access Object for the database
     * @return DAO for querying the database
     */
    abstract fun videoDao(): FileDao?

    /**
     * Callback class that logs when the database is first created.
     */
    class CreateCallback : Database.Callback() {
        override fun onCreate(db: SqlDatabase) {
            ErrorLogger.dispatcher.log("ROOM database created")
        }
    }

    companion object {
        private var INSTANCE: AppDatabase? = null

        /**
         * Initializes the database, if it hasn't been already and returns an instance to it
         * @param context The context required for initializing the database
         * @return An instance of the database
         */
        @Synchronized
        fun getDatabase(context: Context?): AppDatabase {
            // Calls are synchronized, so only one instance is built. With no instance and a null
            // context nothing is built, and the !! below throws.
            if (INSTANCE == null && context != null) {
                val builder =
                    Databases.databaseBuilder(context, AppDatabase::class.java, "denvervideodownloader.db")
                val callback = CreateCallback()
                // The callback list is created on demand so the create callback can always be
                // appended and the first creation logged.
                if (builder.callbacks == null) {
                    builder.callbacks = ArrayList()
                }
                builder.callbacks!!.add(callback)
                // Migrations must be added before build(), because the built instance is cached
                // and reused for every later call.
                builder.addMigrations(Migrations.first, Migrations.second);
                INSTANCE = builder.build()
            }
            return INSTANCE!!
        }
    }
}
