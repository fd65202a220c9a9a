/*
 * Flips the stored enabled flag from a quick-settings tile, shows the new value on the tile, and
 * then either schedules the enabled slots or stops the keep-alive service and cancels the pending
 * alarm. The setting is saved and the tile is updated before any scheduling work starts.
 */
package app.dingding.background

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.service.quicksettings.Tile
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.receiver.AlarmReceiver
import com.zentalin.dingdinghelper.service.DingDingTileService
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.flow.first

class DingDingTileToggle(private val service: DingDingTileService, private val tile: Tile) {

    suspend fun toggle() {
        val store = SettingsStore.getInstance(service.applicationContext)
        // first() reads the current value once instead of collecting the flow, so each toggle acts
        // on a single snapshot.
        val enabled = store.enabled.first()
        val enable = !enabled
        store.setEnabled(enable)
        tile.state = if (enable) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()

        if (enable) {
            DingDingTileService.scheduleEnabledSlots(service)
        } else {
            cancelAllAlarms()
        }
    }

    /**
     * Any exception from stopping the service or cancelling the alarm is swallowed, so the setting
     * stays saved as disabled either way.
     */
    private fun cancelAllAlarms() {
        try {
            val context = service
            val intent = Intent(context, KeepAliveService::class.java)
            context.stopService(intent)

            // 取消闹钟
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The cancel only matches an alarm set with the same request code 1001, the same
            // receiver class and the same action; extras play no part in that match.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                Intent(context, AlarmReceiver::class.java).apply {
                    action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
                },
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(pendingIntent)
        } catch (_: Exception) {
        }
    }
}
