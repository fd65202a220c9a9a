/*
 * Start-up helpers shared by the app start and the periodic keep-alive check. Each reads the
 * enabled setting once and does nothing while the app is switched off.
 */
package app.dingding.tasks

import android.content.Context
import android.content.Intent
import app.scheduler.AlarmScheduler
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.flow.first

/** When enabled, starts the keep-alive service again (app start, keep-alive check). */
suspend fun restoreForegroundService(context: Context) {
    // first() reads the current value once instead of collecting the flow.
    if (!SettingsStore.getInstance(context).enabled.first()) return
    // A running service keeps its own minute loop; each start would add another one.
    if (KeepAliveService.instance != null) return
    // Like BootReceiver: a start the system refuses from the background is skipped.
    try { context.startForegroundService(Intent(context, KeepAliveService::class.java)) } catch (e: Exception) {}
}

/** When enabled, schedules the next trigger from the enabled slots (app start, keep-alive check). */
suspend fun rescheduleTriggers(context: Context) {
    if (!SettingsStore.getInstance(context).enabled.first()) return
    // Loads the enabled slots synchronously and hands them to AlarmScheduler, which picks the next
    // trigger from them.
    AlarmScheduler(context).scheduleNext(AppDatabase.getInstance(context).timeSlotDao().getEnabledTimeSlotsSync())
}
