/*
 * Picks the next moment to fire from a list of time slots, records it and its slot id in
 * PreferencesManager, arms a wake-up alarm that broadcasts to AlarmReceiver, and asks
 * KeepAliveService, when an instance exists, to show the new time. Minute and second are drawn at
 * random within each slot, so each scheduling pass may give a different time. setAlarm and
 * cancelAlarm build their PendingIntent from the same receiver, action and request code, so a new
 * alarm replaces the old one. An empty list, or no slot fitting today or in the next seven days,
 * cancels the alarm and stores 0 and -1.
 */
package com.zentalin.dingdinghelper.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.receiver.AlarmReceiver
import com.zentalin.dingdinghelper.service.KeepAliveService
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

class AlarmScheduler(private val context: Context) {

    companion object {
        private const val TAG = "AlarmScheduler"
        /**
         * PendingIntent matching ignores extras, so this shared code plus the action lets
         * cancelAlarm match the alarm that setAlarm armed with a slot id extra.
         */
        private const val REQUEST_CODE = 1001
    }

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val preferencesManager = PreferencesManager.getInstance(context)

    /**
     * 调度下一次触发
     */
    suspend fun scheduleNext(timeSlots: List<TimeSlot>) {
        // 0 and -1 are the stored markers for no upcoming trigger.
        if (timeSlots.isEmpty()) {
            Log.d(TAG, "没有启用的时间段，取消调度")
            cancelAlarm()
            preferencesManager.setNextTriggerTime(0)
            preferencesManager.setNextTriggerTimeSlotId(-1)
            return
        }

        val (triggerTime, timeSlotId) = calculateNextTriggerTime(timeSlots)

        // No candidate in the next 8 days: the previous alarm and stored values are cleared, as
        // with no slots.
        if (triggerTime <= 0) {
            Log.d(TAG, "无法计算下一个触发时间")
            return scheduleNext(emptyList())
        }

        // 保存下次触发时间
        preferencesManager.setNextTriggerTime(triggerTime)
        preferencesManager.setNextTriggerTimeSlotId(timeSlotId)

        // 设置精确闹钟
        setAlarm(triggerTime, timeSlotId)

        // 通知KeepAliveService更新通知
        KeepAliveService.getInstance()?.updateNotification(triggerTime)

        Log.d(TAG, "已调度下次触发: ${Date(triggerTime)}, 时间段ID: $timeSlotId")
    }

    /**
     * 计算下一次触发时间
     */
    private fun calculateNextTriggerTime(timeSlots: List<TimeSlot>): Pair<Long, Long> {
        // now and calendar read the clock separately; the candidate > now check below drops any
        // pick that is not strictly in the future.
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        
        // 当前时间（分钟数，0-1439）
        val currentTotalMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        
        var minTriggerTime = Long.MAX_VALUE
        var targetTimeSlotId = -1L

        // 遍历今天及未来 7 天
        for (daysAhead in 0..7) {
            // DAY_OF_WEEK uses Calendar's numbering, SUNDAY = 1 to SATURDAY = 7, which is what
            // isDayEnabled receives.
            val baseCalendar = Calendar.getInstance()
            baseCalendar.add(Calendar.DAY_OF_YEAR, daysAhead)
            val dayOfWeek = baseCalendar.get(Calendar.DAY_OF_WEEK)

            for (slot in timeSlots) {
                // 1. 检查当天是否启用
                if (!slot.isDayEnabled(dayOfWeek)) continue

                // nextInt's upper bound is exclusive, so the minute always stays below endMinutes;
                // on future days it throws IllegalArgumentException unless startMinutes <
                // endMinutes.
                var randomTotalMinutes: Int

                if (daysAhead == 0) {
                    // === 今天 ===
                    // 如果当前时间已过结束时间，跳过
                    if (currentTotalMinutes >= slot.endMinutes) continue
                    
                    // 可用范围：[max(开始时间, 当前时间+1), 结束时间)
                    val availableStart = maxOf(slot.startMinutes, currentTotalMinutes + 1) // 至少要在当前时间+1分钟以后
                    // Example: slot 540–600 (09:00–10:00) at 09:59 gives current 599 and
                    // availableStart 600, so it is skipped; at 08:00 the range is 540 to 599.
                    if (availableStart >= slot.endMinutes) continue

                    // 生成可用时间内的随机分钟
                    randomTotalMinutes = Random.nextInt(availableStart, slot.endMinutes)
                } else {
                    // === 未来 ===
                    // 完全随机
                    randomTotalMinutes = Random.nextInt(slot.startMinutes, slot.endMinutes)
                }

                // 转换为具体的 Calendar
                val scheduleCalendar = Calendar.getInstance()
                scheduleCalendar.add(Calendar.DAY_OF_YEAR, daysAhead)
                // Example: 545 minutes gives hour 9 and minute 5, with a random second from 0 to
                // 59.
                scheduleCalendar.set(Calendar.HOUR_OF_DAY, randomTotalMinutes / 60)
                scheduleCalendar.set(Calendar.MINUTE, randomTotalMinutes % 60)
                scheduleCalendar.set(Calendar.SECOND, Random.nextInt(0, 60)) // 秒级随机
                scheduleCalendar.set(Calendar.MILLISECOND, 0)

                val candidateTime = scheduleCalendar.timeInMillis

                // 比较找最小值
                if (candidateTime > now && candidateTime < minTriggerTime) {
                    // Strict < keeps the earlier-listed slot when two candidates land on the same
                    // millisecond.
                    minTriggerTime = candidateTime
                    targetTimeSlotId = slot.id
                }
            }
            
            // 如果今天找到了合适的就直接结束，不需要再循环未来几天
            if (minTriggerTime < Long.MAX_VALUE && daysAhead == 0) {
                // From day 1 on, the loop runs through day 7 even after a hit; the minimum still
                // keeps the earliest candidate.
                break
            }
        }

        return if (minTriggerTime < Long.MAX_VALUE) {
            Pair(minTriggerTime, targetTimeSlotId)
        } else {
            // scheduleNext's triggerTime <= 0 check treats this 0 as nothing found.
            Pair(0L, -1L)
        }
    }

    /**
     * 设置精确闹钟
     */
    private fun setAlarm(triggerTime: Long, timeSlotId: Long) {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
            putExtra("time_slot_id", timeSlotId)
        }

        // FLAG_UPDATE_CURRENT overwrites the extras of a matching existing PendingIntent so the
        // newest slot id is delivered; FLAG_IMMUTABLE declares mutability, which Android 12
        // requires.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Failures are only logged, so scheduleNext still saves the time and updates the
        // notification even when no alarm was armed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ 需要检查精确闹钟权限
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                } else {
                    // 降级到非精确闹钟
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                    Log.w(TAG, "没有精确闹钟权限，使用非精确闹钟")
                }
            } else {
                // Before Android 12 there is no exact-alarm grant to check, so the exact call is
                // used directly.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            }
            Log.d(TAG, "闹钟已设置: ${Date(triggerTime)}")
        } catch (e: Exception) {
            Log.e(TAG, "设置闹钟失败", e)
        }
    }

    /**
     * 取消闹钟
     */
    fun cancelAlarm() {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Removes any alarm whose PendingIntent matches, whatever slot id its extra carried.
        alarmManager.cancel(pendingIntent)
        Log.d(TAG, "闹钟已取消")
    }

    /**
     * 检查精确闹钟权限是否授予
     */
    fun canScheduleExactAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }
}
