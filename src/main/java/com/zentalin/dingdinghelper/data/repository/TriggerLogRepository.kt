/*
 * Wraps TriggerLogDao, building TriggerLog rows for success and failure and turning "today" or "N
 * days back" into epoch-millisecond cutoffs from the device's default calendar and time zone. Each
 * cutoff is computed when the method is called, not when a Flow emits, so the window a query uses
 * depends on the clock at call time.
 */
package com.zentalin.dingdinghelper.data.repository

import com.zentalin.dingdinghelper.data.dao.TriggerLogDao
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import kotlinx.coroutines.flow.Flow
import java.util.Calendar

/**
 * 触发日志仓库
 * 封装对TriggerLogDao的访问和日志记录业务
 */
class TriggerLogRepository(private val triggerLogDao: TriggerLogDao) {

    /**
     * 获取所有日志
     */
    fun getAllLogs(): Flow<List<TriggerLog>> = triggerLogDao.getAllLogs()

    /**
     * 获取最近的日志
     * @param limit 返回数量限制
     */
    fun getRecentLogs(limit: Int = 50): Flow<List<TriggerLog>> = triggerLogDao.getRecentLogs(limit)

    /**
     * 根据时间段获取日志
     */
    fun getLogsByTimeSlot(timeSlotId: Long): Flow<List<TriggerLog>> =
        triggerLogDao.getLogsByTimeSlot(timeSlotId)

    /**
     * 获取今日日志
     */
    fun getTodayLogs(): Flow<List<TriggerLog>> {
        // The midnight cutoff is fixed here; a Flow still collected after the next midnight keeps
        // including the previous day's logs until getTodayLogs is called again.
        val todayStart = getTodayStartMillis()
        return triggerLogDao.getTodayLogs(todayStart)
    }

    /**
     * 插入日志
     * @return 插入的日志ID
     */
    suspend fun insert(log: TriggerLog): Long = triggerLogDao.insert(log)

    /**
     * 记录成功的触发日志
     * @param timeSlotId 时间段ID
     * @param message 日志消息
     */
    suspend fun logSuccess(timeSlotId: Long, message: String = "启动成功"): Long {
        // STATUS_SUCCESS (0) is the value the success counts query for.
        val log = TriggerLog(
            timeSlotId = timeSlotId,
            status = TriggerLog.STATUS_SUCCESS,
            message = message
        )
        return insert(log)
    }

    /**
     * 记录失败的触发日志
     * @param timeSlotId 时间段ID
     * @param status 状态码
     * @param message 错误消息
     */
    suspend fun logFailure(timeSlotId: Long, status: Int, message: String): Long {
        // status is stored exactly as passed; only rows with 0 are counted by the success queries.
        val log = TriggerLog(
            timeSlotId = timeSlotId,
            status = status,
            message = message
        )
        return insert(log)
    }

    /**
     * 清空所有日志
     */
    suspend fun deleteAll() = triggerLogDao.deleteAll()

    /**
     * 删除指定天数之前的日志
     * @param days 保留天数
     */
    suspend fun deleteOldLogs(days: Int) {
        // Moves back the given number of calendar days, then to that day's midnight; for example
        // days = 7 on a Wednesday afternoon gives the previous Wednesday at 00:00, and days = 0
        // gives today's midnight, keeping only today's logs.
        val cutoffTime = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -days)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        triggerLogDao.deleteOldLogs(cutoffTime)
    }

    /**
     * 获取日志总数
     */
    suspend fun getCount(): Int = triggerLogDao.getCount()

    /**
     * 获取成功次数
     */
    suspend fun getSuccessCount(): Int = triggerLogDao.getSuccessCount()

    /**
     * 获取今日成功次数
     */
    suspend fun getTodaySuccessCount(): Int {
        val todayStart = getTodayStartMillis()
        return triggerLogDao.getTodaySuccessCount(todayStart)
    }

    /**
     * 获取今日开始的时间戳（0点0分0秒0毫秒）
     */
    private fun getTodayStartMillis(): Long {
        // Midnight is taken in the default time zone, so the cutoff shifts if the device zone
        // changes.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
