package com.zentalin.dingdinghelper.service

import app.scheduler.AlarmScheduler
import android.content.Intent
import android.service.quicksettings.TileService
import app.dingding.background.DingDingTileToggle
import app.dingding.background.TileStateRefresher
import com.zentalin.dingdinghelper.DingDingHelperApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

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
            TileStateRefresher(this@DingDingTileService, tile)
                .refresh()
        }
    }

    override fun onClick() {
        super.onClick()
        val tile = qsTile ?: return
        scope.launch {
            DingDingTileToggle(this@DingDingTileService, tile)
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
                val dao = app.database.timeSlotDao()
                val scheduler = AlarmScheduler(service)

                // This must match the query in BootReceiver.
                val enabledSlots = dao.getEnabledTimeSlotsSync()
                // Unlike BootReceiver, scheduleNext is called here even when no slot is enabled.
                scheduler.scheduleNext(enabledSlots)
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }
}
