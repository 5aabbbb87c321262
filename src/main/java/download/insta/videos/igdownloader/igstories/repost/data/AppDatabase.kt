package download.insta.videos.igdownloader.igstories.repost.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.files.FileDao
import logging.ErrorLogger

/**
 * The app's database, created once and shared as a single instance.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Returns the Data Access Object for the database
     * @return DAO for querying the database
     */
    abstract fun videoDao(): FileDao

    /**
     * Callback class that logs when the database is first created.
     */
    class CreateCallback : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            ErrorLogger.log("ROOM database created")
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
                    Room.databaseBuilder(context, AppDatabase::class.java, "denvervideodownloader.db")
                val callback = CreateCallback()
                // The create callback is added so the first creation is logged.
                builder.addCallback(callback)
                INSTANCE = builder.build()
            }
            return INSTANCE!!
        }
    }
}
