/*
 * Handles the scheduled clock-in alarm broadcast. onReceive hands the work to a coroutine on the
 * IO dispatcher and keeps the broadcast alive with goAsync until handleTrigger finishes or five
 * minutes pass. handleTrigger posts a full-screen notification that opens WakeUpActivity, logs a
 * pending result, then polls the shared ClockInFlags.successDetected flag once per second. It
 * reports the outcome through sendPushNotification, schedules the next alarm from the enabled time
 * slots, and after a further wait brings the home screen to front.
 */
package com.zentalin.dingdinghelper.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import app.clockin.helper.SmtpClient
import app.scheduler.AlarmScheduler
import app.settings.SettingsStore
import app.settings.ClockInFlags
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.data.repository.TimeSlotRepository
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import com.zentalin.dingdinghelper.ui.WakeUpActivity
import util.PushSender
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AlarmReceiver"
        const val ACTION_TRIGGER = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
        /**
         * These extras come in on the broadcast; the slot id is also passed on to WakeUpActivity
         * and used as the notification request code.
         */
        const val EXTRA_TIME_SLOT_ID = "time_slot_id"
        const val EXTRA_FORCE = "is_force_trigger"
        // One second of the trigger's waits, in milliseconds; tests shorten it.
        @JvmField var secondMillis = 1000L
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_TRIGGER) return

        val timeSlotId = intent.getLongExtra(EXTRA_TIME_SLOT_ID, -1L)
        val isForce = intent.getBooleanExtra(EXTRA_FORCE, false)
        // goAsync lets onReceive return at once while pendingResult keeps the broadcast alive; the
        // finally block finishes it after success, timeout or an exception.
        val pendingResult = goAsync()

        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                // 300000 ms is five minutes; the trigger's own waits add up to about 122 seconds
                // at the default secondMillis (2 before polling, then 120 across polling and the
                // remaining delay), so the timeout leaves room for database and network work.
                withTimeoutOrNull(300000) {
                    handleTrigger(context, timeSlotId, isForce)
                } ?: Log.e(TAG, "处理触发事件超时")
            } catch (e: Exception) {
                Log.e(TAG, "处理触发事件失败", e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private suspend fun handleTrigger(context: Context, timeSlotId: Long, isForce: Boolean) {
        // 依赖获取
        val app = context.applicationContext as DingDingHelperApp
        val settingsStore = SettingsStore.getInstance(context)
        val triggerLogRepository = TriggerLogRepository(app.database.triggerLogDao())
        val timeSlotRepository = TimeSlotRepository(app.database.timeSlotDao())
        val alarmScheduler = AlarmScheduler(context)

        val enabled = settingsStore.alarmEnabled.first()
        // A forced trigger runs even when alarms are switched off in settings.
        if (!enabled && !isForce) return

        val channelId = "alarm_channel"
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
            channelId,
            "打卡任务提醒",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableVibration(true)
            setSound(null, null)
        }
        // Android ignores importance changes when a channel with this id already exists, so the
        // settings above take effect only on first creation.
        nm.createNotificationChannel(channel)

        val fullScreenIntent = Intent(context, WakeUpActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_TIME_SLOT_ID, timeSlotId)
        }
        // The request code is the slot id cut to Int, giving each slot its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extra when the same slot fires again. A missing extra
        // gives -1.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context,
            timeSlotId.toInt(),
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_alarm_notification)
            .setContentTitle("钉钉助手")
            .setContentText("正在自动打开钉钉打卡...")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setAutoCancel(true)
            .build()

        // The fixed id 1001 lets the cancel call below remove this same notification.
        nm.notify(1001, notification)

        delay(2 * secondMillis)
        // Logged as not yet confirmed: the success, if any, is logged by the detection services.
        triggerLogRepository.insert(
            TriggerLog(timeSlotId = timeSlotId, status = TriggerLog.STATUS_FAILED, message = "已发送启动通知，正在等待打卡结果...")
        )

        // 开始检测打卡成功
        ClockInFlags.successDetected.set(false)
        // The flag was just cleared, so only a success reported during this trigger ends the loop.
        var success = false
        var checkCount = 0
        // At most 60 checks one second apart; checkCount ends as the seconds waited, e.g. success
        // seen on the fourth check leaves it at 3, a timeout leaves it at 60.
        while (checkCount < 60) {
            if (ClockInFlags.successDetected.get()) {
                success = true
                break
            }
            checkCount++
            delay(secondMillis)
        }

        if (success) {
            sendPushNotification(context,  true, "钉钉打卡成功")
        } else {
            triggerLogRepository.insert(
                TriggerLog(timeSlotId = timeSlotId, status = TriggerLog.STATUS_FAILED, message = "启动成功但未检测到打卡成功通知（超时）")
            )
            sendPushNotification(context,  false, "启动成功但未检测到打卡成功通知（超时）")
        }

        nm.cancel(1001)
        // The next alarm is scheduled only if nothing above threw or returned early, and before
        // the long wait below, so a process ended during that wait still has it.
        val timeSlots = timeSlotRepository.getEnabledTimeSlotsSync()
        alarmScheduler.scheduleNext(timeSlots)
        // Keeps the time from the start of polling to the home intent at 120 seconds: checkCount 3
        // gives 117 seconds more, checkCount 60 gives 60.
        val remainingTime = (120 - checkCount) * secondMillis
        if (remainingTime > 0) {
            delay(remainingTime)
        }
        try {
            val homeIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Sending the user to the home screen; any failure to start it is ignored.
            context.startActivity(homeIntent)
        } catch (e: Exception) {
        }
    }

    private suspend fun sendPushNotification(
        context: Context,
        success: Boolean,
        message: String
    ) {
        try {
            val settingsStore = SettingsStore.getInstance(context)
            // One timestamp is shared by the push and the email so both report the same time.
            val nowStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

            if (settingsStore.pushEnabled.first()) {
                val pushKey = settingsStore.pushKey.first()
                // Push is sent only when enabled and a non-blank key is stored.
                if (pushKey.isNotBlank()) {
                    PushSender.sendPush(
                        pushKey = pushKey,
                        success = success,
                        message = message,
                        time = nowStr
                    )
                }
            }

            if (settingsStore.emailEnabled.first()) {
                val smtp = settingsStore.smtpHost.first()
                val port = settingsStore.smtpPort.first()
                val user = settingsStore.smtpUser.first()
                val sender = settingsStore.senderAddress.first()
                val pwd = settingsStore.password.first()
                val recv = settingsStore.recipient.first()
                // A blank recipient falls back to sending the report to the sender address.
                val to = if (recv.isBlank()) sender else recv

                // Only sender and password are checked here; host, port and user go to SmtpClient
                // as stored.
                if (sender.isNotBlank() && pwd.isNotBlank()) {
                    SmtpClient.sendClockInEmail(smtp, port, user, pwd, to, success, message, nowStr)
                }
            }
        } catch (e: Exception) {
            // 忽略发送失败
        }
    }
}
