/*
 * Declares the Room queries for the trigger_logs table: every list comes back as a Flow sorted
 * newest triggerTime first, filtered by slot, by time window or by a row limit, alongside deletes
 * and counts in which status 0 stands for success.
 */
package com.zentalin.dingdinghelper.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import kotlinx.coroutines.flow.Flow

@Dao
interface TriggerLogDao {

    @Query("SELECT * FROM trigger_logs ORDER BY triggerTime DESC")
    fun getAllLogs(): Flow<List<TriggerLog>>

    @Query("SELECT * FROM trigger_logs ORDER BY triggerTime DESC LIMIT :limit")
    fun getRecentLogs(limit: Int): Flow<List<TriggerLog>>

    @Query("SELECT * FROM trigger_logs WHERE timeSlotId = :timeSlotId ORDER BY triggerTime DESC")
    fun getLogsByTimeSlot(timeSlotId: Long): Flow<List<TriggerLog>>

    /**
     * Both bounds are inclusive, so a log stamped exactly at startTime or endTime is returned.
     */
    @Query("SELECT * FROM trigger_logs WHERE triggerTime >= :startTime AND triggerTime <= :endTime ORDER BY triggerTime DESC")
    fun getLogsByDateRange(startTime: Long, endTime: Long): Flow<List<TriggerLog>>

    /**
     * Only a lower bound is applied: any row at or after todayStart is included, with no end of
     * day.
     */
    @Query("SELECT * FROM trigger_logs WHERE triggerTime >= :todayStart ORDER BY triggerTime DESC")
    fun getTodayLogs(todayStart: Long): Flow<List<TriggerLog>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(log: TriggerLog): Long

    @Delete
    suspend fun delete(log: TriggerLog)

    @Query("DELETE FROM trigger_logs")
    suspend fun deleteAll()

    /**
     * Strict less-than: a log stamped exactly at beforeTime is kept.
     */
    @Query("DELETE FROM trigger_logs WHERE triggerTime < :beforeTime")
    suspend fun deleteOldLogs(beforeTime: Long)

    @Query("SELECT COUNT(*) FROM trigger_logs")
    suspend fun getCount(): Int

    @Query("SELECT COUNT(*) FROM trigger_logs WHERE status = 0")
    suspend fun getSuccessCount(): Int

    @Query("SELECT COUNT(*) FROM trigger_logs WHERE status = 0 AND triggerTime >= :todayStart")
    suspend fun getTodaySuccessCount(todayStart: Long): Int
}
