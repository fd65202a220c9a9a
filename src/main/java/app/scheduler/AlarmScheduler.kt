/*
 * Picks the next alarm time from a list of time slots and registers it with AlarmManager. It
 * persists that time and the chosen slot id through SettingsStore, then refreshes the
 * KeepAliveService notification. scheduleNext does the calculation and hands off to
 * setAlarmWithRetry, which calls setAlarm. Every path reuses request code 1001 and the same
 * action, so only one alarm is outstanding and the cancel path matches it.
 */
package app.scheduler

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.settings.SettingsStore
import app.settings.settingsDataStore
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.receiver.AlarmReceiver
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.delay
import java.util.Calendar
import kotlin.math.max
import kotlin.random.Random

class AlarmScheduler(val context: Context) {

    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val settingsStore = SettingsStore.getInstance(context)

    /**
     * 计算下次闹钟触发时间并设置闹钟
     * @param timeSlots 所有启用的时间段列表
     */
    suspend fun scheduleNext(timeSlots: List<TimeSlot>) {

        // 没有时间段，取消闹钟
        if (timeSlots.isEmpty()) {
            // The cancel PendingIntent omits the slot-id extra, which is fine: PendingIntent
            // matching ignores extras, so action, component and request code 1001 are enough to
            // find the alarm set by setAlarm.
            val intent = Intent(context, AlarmReceiver::class.java).apply {
                action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
            // A stored time of 0 and a slot id of -1 both mean that nothing is scheduled.
            settingsStore.setNextTriggerTime(0L)
            settingsStore.context.settingsDataStore.edit { it[SettingsStore.nextTriggerSlotIdKey] = -1L }
            return
        }

        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        val currentSecond = calendar.get(Calendar.SECOND)

        // 初始化计算变量
        var nextTrigger: Long = Long.MAX_VALUE
        var nextSlotId: Long = -1L

        // 检查未来8天（覆盖整周）
        for (i in 0 until 8) {
            val targetCalendar = Calendar.getInstance()
            targetCalendar.add(Calendar.DAY_OF_YEAR, i)
            val targetDayOfWeek = targetCalendar.get(Calendar.DAY_OF_WEEK)

            // 遍历所有时间段
            for (slot in timeSlots) {
                // 检查该时间段是否在目标星期几启用
                if (!slot.isDayEnabled(targetDayOfWeek)) continue

                // The slot's minutes are treated as seconds since midnight of the target day,
                // which lets them be compared with currentSeconds.
                val baseSeconds = slot.triggerMinutes * 60

                // 为每个时间段计算随机偏移（始终提供随机延迟）
                val randomWindowSeconds = slot.randomMinutes * 60
                val randomOffsetSeconds = if (i == 0) {
                    // Today only, the random offset must land after the current second so the
                    // alarm is not already in the past.
                    val currentSeconds = currentHour * 3600 + currentMinute * 60 + currentSecond
                    val scheduledSeconds = baseSeconds + randomWindowSeconds
                    if (currentSeconds < scheduledSeconds) {
                        // Example: base is 9:00 (32400), window is 10 min (600), now is 9:05:00
                        // (32700). safeStart is 301, so the offset falls in 301..600 and the alarm
                        // fires between 9:05:01 and 9:10:00. Before 9:00, safeStart is 0.
                        val safeStart = max(0, currentSeconds - baseSeconds + 1)
                        if (safeStart > randomWindowSeconds) continue
                        // nextInt's upper bound is exclusive, hence the +1 that makes the window's
                        // last second reachable.
                        Random.nextInt(safeStart, randomWindowSeconds + 1)
                    } else {
                        continue
                    }
                } else {
                    Random.nextInt(0, randomWindowSeconds + 1)
                }

                val totalSeconds = baseSeconds + randomOffsetSeconds
                // Example: 32700 seconds splits into 9 h, 5 min, 0 s.
                val randomHour = totalSeconds / 3600
                val randomMinute = (totalSeconds % 3600) / 60
                val randomSecond = totalSeconds % 60

                // 设置到目标时间
                val candidateCalendar = Calendar.getInstance()
                candidateCalendar.add(Calendar.DAY_OF_YEAR, i)
                candidateCalendar.set(Calendar.HOUR_OF_DAY, randomHour)
                candidateCalendar.set(Calendar.MINUTE, randomMinute)
                candidateCalendar.set(Calendar.SECOND, randomSecond)
                candidateCalendar.set(Calendar.MILLISECOND, 0)

                val candidateTime = candidateCalendar.timeInMillis
                // Guards against a candidate that equals or precedes now at millisecond precision,
                // since milliseconds are zeroed at 100.
                val canFire = candidateTime > now
                if (canFire && candidateTime < nextTrigger) {
                    nextTrigger = candidateTime
                    nextSlotId = slot.id
                }
            }

            // 如果已找到今天的正数候选，提前退出（不再查找未来天）
            if (nextTrigger < Long.MAX_VALUE && i == 0) {
                break
            }
        }

        // 如果找到了下次触发时间，设置闹钟
        if (nextTrigger < Long.MAX_VALUE) {

            // 更新存储
            settingsStore.setNextTriggerTime(nextTrigger)
            // The slot id is stored next to the time so other code can tell which slot the pending
            // alarm belongs to.
            settingsStore.context.settingsDataStore.edit { it[SettingsStore.nextTriggerSlotIdKey] = nextSlotId }

            // 设置系统闹钟（重试机制）
            setAlarmWithRetry(nextTrigger, nextSlotId)

            // 更新前台通知显示的目标时间
            KeepAliveService.instance?.let { service ->
                service.lastTimestamp.set(nextTrigger)
                val intent = service.buildNotification()
                val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Reposts under notification id 1001, replacing the notification that
                // service.buildNotification produces, so it shows the new target time.
                manager.notify(1001, intent)
            }
        } else {
            // No candidate in the next 8 days: cancel and clear, as with no slots.
            scheduleNext(emptyList())
        }
    }

    /**
     * 带重试机制设置闹钟，最多重试3次
     * @param triggerTime 触发时间
     * @param slotId 时间段ID，用于传递给闹钟接收器
     */
    suspend fun setAlarmWithRetry(triggerTime: Long, slotId: Long) {
        val maxRetries = 3
        var retryCount = 0
        // Allows at most four attempts: the first plus three retries. Waits of 1, 2 and 3 seconds
        // come between them, then the error is logged and the method returns without throwing.
        while (retryCount <= maxRetries) {
            try {
                setAlarm(triggerTime, slotId)
                return
            } catch (e: Exception) {
                retryCount++
                if (retryCount > maxRetries) {
                    Log.e("AlarmScheduler", "设置闹钟失败，已达到最大重试次数", e)
                    return
                }
                // 线性退避：1秒、2秒、3秒
                delay((retryCount) * 1000L)
            }
        }
    }

    /**
     * 设置系统闹钟（底层方法）
     * 使用PendingIntent.FLAG_IMMUTABLE确保安全性
     * @param triggerTime 触发时间
     * @param slotId 时间段ID，用于传递给闹钟接收器
     */
    fun setAlarm(triggerTime: Long, slotId: Long) {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
            putExtra("time_slot_id", slotId) // 传递时间段ID
        }
        
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // receiver gets the latest slot id. Registering again under the same request code replaces
        // the earlier alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            1001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 根据Android版本选择合适的闹钟设置方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+: 需要检查精确闹钟权限
            if (alarmManager.canScheduleExactAlarms()) {
                // On Android 12+ without the exact-alarm permission, the else branch uses
                // setAndAllowWhileIdle, and the system may deliver that alarm later than
                // triggerTime.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            } else {
                // 无精确闹钟权限时，使用非精确方式
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            }
        } else {
            // Android 11及以下直接设置精确闹钟
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
        }
    }
}
