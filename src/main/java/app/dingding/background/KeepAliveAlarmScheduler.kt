/*
 * Runs only while scheduling is enabled. A stored next trigger time that is still in the future is
 * copied into the service's lastTimestamp and left as it is. Otherwise the next alarm is computed
 * again from the enabled time slots, and any failure is swallowed.
 */
package app.dingding.background

import app.scheduler.AlarmScheduler
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.flow.first

class KeepAliveAlarmScheduler(
    private val service: KeepAliveService
) {

    suspend fun schedule() {
        try {
            val settingsStore = SettingsStore.getInstance(service)
            val enabled = settingsStore.enabled.first()
            if (!enabled) return

            val nextTriggerTime = settingsStore.nextTriggerTime.first()
            // A stored time equal to now counts as past and leads to rescheduling.
            if (nextTriggerTime > System.currentTimeMillis()) {
                service.lastTimestamp.set(nextTriggerTime)
                return
            }

            // 重新调度
            val app = service.application as DingDingHelperApp
            val slotDao = app.database.timeSlotDao()
            val alarmScheduler = AlarmScheduler(service)
            val slots = slotDao.getEnabledTimeSlotsSync()
            alarmScheduler.scheduleNext(slots)
        } catch (_: Exception) {
        }
    }
}
