package com.zentalin.dingdinghelper.service

import android.app.Notification
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.clockin.helper.StartupTask
import app.dingding.background.ListenerTriggerLogger
import com.zentalin.dingdinghelper.DingDingHelperApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import app.settings.ClockInFlags

class DingDingListenerService : NotificationListenerService() {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    lateinit var triggerLogRepository: TriggerLogRepository

    override fun onCreate() {
        super.onCreate()
        val app = applicationContext as DingDingHelperApp
        triggerLogRepository = TriggerLogRepository(app.database.triggerLogDao())
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels pending log coroutines. The delayed Handler callback is not tied to job and
        // can still run.
        job.cancel()
    }

    override fun onListenerConnected() {
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val packageName = sbn.packageName
        // Read as a char sequence, styled or plain; a missing EXTRA_TEXT becomes an empty string,
        // which never matches.
        val text = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""

        // 仅响应钉钉通知
        val isDing = (packageName == "com.alibaba.android.rimet" || packageName == "com.alibaba.dingtalk")
        if (!isDing) return

        // 检查是否是打卡成功通知
        if (text.contains("成功")) {
            // 记录检测到打卡成功
            ClockInFlags.successDetected.set(true)
            
            // 返回桌面
            val application = applicationContext
            // NEW_TASK is required because this starts an activity from a service context.
            val taskIntent = Intent(Intent.ACTION_MAIN).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                addCategory(Intent.CATEGORY_HOME)
            }
            application.startActivity(taskIntent)

            // 延迟2秒执行后续任务
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // This runs on the main thread 2000 ms after the home screen is requested.
                StartupTask.run(application)
            }, 2000)

            scope.launch {
                ListenerTriggerLogger(this@DingDingListenerService, text).log()
            }
        }
    }
}
