/*
 * Forwards every call to TimeSlotDao unchanged, adding no caching, checks or mapping, so the Flows
 * still re-emit on each table change and keep the DAO's triggerMinutes ordering.
 */
package com.zentalin.dingdinghelper.data.repository

import com.zentalin.dingdinghelper.data.dao.TimeSlotDao
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import kotlinx.coroutines.flow.Flow

/**
 * 时间段仓库
 * 封装对TimeSlotDao的访问
 */
class TimeSlotRepository(private val timeSlotDao: TimeSlotDao) {

    /**
     * Exposes the same DAO instance given to the constructor, letting callers run its queries
     * without going through this class.
     */
    val dao: TimeSlotDao get() = timeSlotDao

    /**
     * 获取所有时间段
     */
    fun getAllTimeSlots(): Flow<List<TimeSlot>> = timeSlotDao.getAllTimeSlots()

    /**
     * 获取所有启用的时间段
     */
    fun getEnabledTimeSlots(): Flow<List<TimeSlot>> = timeSlotDao.getEnabledTimeSlots()

    /**
     * 同步获取所有启用的时间段
     */
    suspend fun getEnabledTimeSlotsSync(): List<TimeSlot> = timeSlotDao.getEnabledTimeSlotsSync()

    /**
     * 根据ID获取时间段
     */
    suspend fun getTimeSlotById(id: Long): TimeSlot? = timeSlotDao.getTimeSlotById(id)

    /**
     * 插入时间段
     * @return 插入的时间段ID
     */
    suspend fun insert(timeSlot: TimeSlot): Long = timeSlotDao.insert(timeSlot)

    /**
     * 更新时间段
     */
    suspend fun update(timeSlot: TimeSlot) = timeSlotDao.update(timeSlot)

    /**
     * 删除时间段
     */
    suspend fun delete(timeSlot: TimeSlot) = timeSlotDao.delete(timeSlot)

    /**
     * 根据ID删除时间段
     */
    suspend fun deleteById(id: Long) = timeSlotDao.deleteById(id)

    /**
     * 更新时间段的启用状态
     */
    suspend fun updateEnabled(id: Long, isEnabled: Boolean) {
        // Only the isEnabled column is written; an id with no row updates nothing and raises no
        // error.
        timeSlotDao.updateEnabled(id, isEnabled)
    }

    /**
     * 获取时间段数量
     */
    suspend fun getCount(): Int = timeSlotDao.getCount()
}
