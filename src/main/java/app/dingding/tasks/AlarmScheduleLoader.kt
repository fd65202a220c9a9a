package app.dingding.tasks

import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.ui.TimeSlotEditActivity
import app.scheduler.AlarmScheduler

class AlarmScheduleLoader(
    private val activity: TimeSlotEditActivity
) {
    suspend fun load() {
        val app = activity.application as DingDingHelperApp
        val dao = app.database.timeSlotDao()
        val scheduler = AlarmScheduler(activity)
        // 按已启用的时间段重新安排下一次闹钟
        scheduler.scheduleNext(dao.getEnabledTimeSlotsSync())
    }
}
