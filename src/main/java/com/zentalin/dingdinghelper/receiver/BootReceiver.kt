package com.zentalin.dingdinghelper.receiver

import app.scheduler.AlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import com.zentalin.dingdinghelper.data.repository.TimeSlotRepository
import app.settings.SettingsStore
import util.ensureKeepAlive

/**
 * 开机广播接收器
 * 设备重启后自动重新设置闹钟
 */
class BootReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // The two quick-boot actions share the boot path, so alarms are rescheduled whichever
            // of these three broadcasts arrives.
            Intent.ACTION_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                // 使用 goAsync() 扩展 BroadcastReceiver 的生命周期，允许异步处理
                val pendingResult = goAsync()
                // The pending result must be finished exactly once. The finally below covers
                // normal return, the 30 s timeout and any thrown exception.
                CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                    try {
                        // 添加超时保护，避免异步任务永远不返回导致 receiver 无法释放
                        val handled = withTimeoutOrNull(30_000L) {
                            handleBoot(context)
                        }
                        // handleBoot returns Unit, so null here only means the 30 000 ms limit
                        // elapsed. An early return for a disabled setting or no slots is not a
                        // timeout.
                        if (handled == null) {
                            Log.e(TAG, "处理开机事件超时")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "处理开机事件失败", e)
                    } finally {
                        // 调用 finish() 通知系统我们已经完成处理，可以释放 receiver
                        pendingResult.finish()
                    }
                }
            }
        }
    }
    
    /**
     * The enabled check runs first, so when the setting is off no service is started and no alarms
     * are scheduled.
     */
    private suspend fun handleBoot(context: Context) {
        val app = context.applicationContext as DingDingHelperApp
        val settingsStore = SettingsStore.get(context)
        val repository = TimeSlotRepository(app.database.timeSlotDao())
        val scheduler = AlarmScheduler(context)
        
        // 检查是否启用
        val isEnabled = settingsStore.isEnabled.first()
        if (!isEnabled) {
            return
        }

        // 启动前台服务保活
        try { context.startForegroundService(Intent(context, KeepAliveService::class.java)) } catch (e: Exception) {}

        // This still runs when starting the foreground service threw, because that failure is
        // swallowed above.
        ensureKeepAlive(context)
        
        // 获取所有启用的时间段
        val dao = repository.dao
        // Only enabled slots are returned, sorted by triggerMinutes ascending. DingDingTileService
        // runs the same query, so keep both in step. When the list is empty, scheduleNext is never
        // called.
        val enabledSlots = dao.getEnabledTimeSlotsSync()
        
        if (enabledSlots.isEmpty()) {
            return
        }
        
        // 重新调度所有闹钟
        scheduler.scheduleNext(enabledSlots)
    }
    
    companion object {
        private const val TAG = "BootReceiver"
    }
}
