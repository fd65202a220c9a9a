package com.zentalin.dingdinghelper.service

import app.scheduler.AlarmScheduler
import android.content.Intent
import android.os.CancellationSignal
import android.service.quicksettings.TileService
import app.dingding.background.DingDingTileToggle
import app.dingding.background.TileStateRefresher
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.data.AppDatabase_Impl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import p0.h_2
import p0.v_2
import app.data.query.TimeSlotQuery

/**
 * 快速开关Tile服务
 * 允许用户在快速设置中快速启用/禁用打卡功能
 */
class DingDingTileService : TileService() {

    /**
     * onDestroy cancels this scope, which stops any refresh or toggle still running.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onStartListening() {
        super.onStartListening()
        
        // 监听状态变化，实时更新Tile显示
        val tile = qsTile ?: return
        // A refresh is launched on each onStartListening. When qsTile is null, nothing happens.
        scope.launch {
            TileStateRefresher(applicationContext, tile)
                .refresh()
        }
    }

    override fun onClick() {
        super.onClick()
        val tile = qsTile ?: return
        scope.launch {
            DingDingTileToggle(applicationContext, tile)
                .toggle()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
    
    companion object {
        const val defaultState = 0

        /**
         * 启动前台服务并根据数据库启用的时段重新调度闹钟
         */
        @JvmStatic
        suspend fun scheduleEnabledSlots(service: DingDingTileService) {
            // Any exception, including a failed foreground service start, skips the scheduling
            // below. Nothing is reported.
            try {
                // 启动前台服务
                service.startForegroundService(Intent(service, KeepAliveService::class.java))

                val app = service.application as DingDingHelperApp
                val dao = app.database.timeSlotHolder()
                val scheduler = AlarmScheduler(service)

                // This must match the query in BootReceiver.
                val query = v_2.i("SELECT * FROM time_slots WHERE isEnabled = 1 ORDER BY triggerMinutes ASC", 0)
                val signal = CancellationSignal()
                val enabledSlots = h_2.a(dao.database as AppDatabase_Impl, signal, TimeSlotQuery(dao, query, 0))
                // Unlike BootReceiver, scheduleNext is called here even when no slot is enabled.
                scheduler.scheduleNext(enabledSlots)
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }
}
