/*
 * Declares the Room queries for the time_slots table: Flow reads that observers collect, a suspend
 * snapshot of enabled slots for one-off use, and writes by whole entity or by id, where insert
 * replaces any row with the same key.
 */
package com.zentalin.dingdinghelper.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import kotlinx.coroutines.flow.Flow

@Dao
interface TimeSlotDao {

    /**
     * Room re-emits this Flow whenever time_slots changes, always ordered by triggerMinutes.
     */
    @Query("SELECT * FROM time_slots ORDER BY triggerMinutes ASC")
    fun getAllTimeSlots(): Flow<List<TimeSlot>>

    /**
     * Same rows as getEnabledTimeSlotsSync, but kept live as a Flow; isEnabled is stored as 1 for
     * true.
     */
    @Query("SELECT * FROM time_slots WHERE isEnabled = 1 ORDER BY triggerMinutes ASC")
    fun getEnabledTimeSlots(): Flow<List<TimeSlot>>

    @Query("SELECT * FROM time_slots WHERE isEnabled = 1 ORDER BY triggerMinutes ASC")
    suspend fun getEnabledTimeSlotsSync(): List<TimeSlot>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM time_slots WHERE id = :id")
    suspend fun getTimeSlotById(id: Long): TimeSlot?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(timeSlot: TimeSlot): Long

    /**
     * Rows are matched by primary key, so a slot whose id is absent from the table changes
     * nothing.
     */
    @Update
    suspend fun update(timeSlot: TimeSlot)

    @Delete
    suspend fun delete(timeSlot: TimeSlot)

    @Query("DELETE FROM time_slots WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("UPDATE time_slots SET isEnabled = :isEnabled WHERE id = :id")
    suspend fun updateEnabled(id: Long, isEnabled: Boolean)

    @Query("SELECT COUNT(*) FROM time_slots")
    suspend fun getCount(): Int
}
