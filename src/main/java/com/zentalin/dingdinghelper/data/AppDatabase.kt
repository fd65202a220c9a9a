/*
 * Room database with the time slot and trigger log tables. getInstance opens it once per process
 * on the application context, and callers reach the two tables only through the DAO accessors.
 */
package com.zentalin.dingdinghelper.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zentalin.dingdinghelper.data.dao.TimeSlotDao
import com.zentalin.dingdinghelper.data.dao.TriggerLogDao
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.data.entity.TriggerLog

/** The app's database: time slots and their trigger logs. */
@Database(entities = [TimeSlot::class, TriggerLog::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun timeSlotDao(): TimeSlotDao

    abstract fun triggerLogDao(): TriggerLogDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The file name fixes where the data lives on disk. The application context keeps the
            // database from holding an activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "dingding_helper.db")
                .build().also { instance = it }
        }
    }
}
