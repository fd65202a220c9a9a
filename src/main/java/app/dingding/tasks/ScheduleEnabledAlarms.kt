/*
 * Loads the enabled time slots from the app database and hands them to the alarm scheduler, which
 * schedules the next alarm.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.ui.MainActivity

suspend fun ScheduleEnabledAlarms(activity: MainActivity) {
                val db = (activity.application as DingDingHelperApp).database
                val enabledSlots = db.timeSlotDao().getEnabledTimeSlotsSync()
                activity.alarmScheduler.scheduleNext(enabledSlots)
}
