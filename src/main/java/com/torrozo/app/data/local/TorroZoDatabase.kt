/*
 * Defines the Room database, which holds only the reminders table at schema version 1, and builds
 * it in the file torrozo.db.
 */
package com.torrozo.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ReminderEntity::class],
    version = 1,
    exportSchema = true,
)
abstract class TorroZoDatabase : RoomDatabase() {
    abstract fun reminderDao(): ReminderDao

    companion object {
        private const val DATABASE_NAME = "torrozo.db"

        /**
         * Passes the application context so the database never keeps a reference to the activity
         * or service that called this.
         */
        fun create(context: Context): TorroZoDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                TorroZoDatabase::class.java,
                DATABASE_NAME,
            ).build()
        }
    }
}
