/*
 * Runs as a foreground service that keeps an ongoing, silent notification up, starts
 * KeepAliveActivity each time the screen turns off, and runs a notifier and an alarm scheduler on
 * its own background coroutine scope. onCreate publishes the running instance in the companion
 * field and registers the screen receiver. onStartCommand posts the notification under ID 1001,
 * then rebuilds it after schedule() returns so that it reads lastTimestamp again. onDestroy clears
 * the instance, cancels the scope and unregisters the receiver.
 */
package com.zentalin.dingdinghelper.service

import app.dingding.background.KeepAliveAlarmScheduler
import app.dingding.background.KeepAliveNotifier

import androidx.core.app.NotificationCompat

import app.clockin.helper.DateFormats as AppDateFormats

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder

import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.KeepAliveActivity
import com.zentalin.dingdinghelper.ui.MainActivity

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class KeepAliveService : Service() {
    /**
     * SupervisorJob stops one failed child coroutine from cancelling the other, and
     * Dispatchers.Default keeps this work off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Epoch milliseconds read by buildNotification, where 0 selects the default text. Nothing in
     * this class writes it; it is public and atomic so other threads can set it.
     */
    val lastTimestamp = AtomicLong(0)
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                // Bring the keep-alive activity up whenever the screen turns off
                val activityIntent = Intent(this@KeepAliveService, KeepAliveActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to start
                // the activity into.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@KeepAliveService.startActivity(activityIntent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Lets other code reach the live service through the companion until onDestroy clears it.
        instance = this
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, including START_STICKY restarts where intent is null.
        startForeground(1001, buildNotification())
        // The notifier gets the service's scope, so anything it launches there is cancelled with
        // the service.
        scope.launch { KeepAliveNotifier(this@KeepAliveService, scope).start() }
        // Once the check has stored the next trigger time, the notification shows it.
        scope.launch {
            KeepAliveAlarmScheduler(this@KeepAliveService).schedule()
            // Reusing ID 1001 replaces the foreground notification in place instead of adding a
            // second one.
            getSystemService(NotificationManager::class.java).notify(1001, buildNotification())
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    fun buildNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
        // FLAG_IMMUTABLE keeps its intent fixed once it is handed to the system.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Example: a value of 0 gives the default text, while any positive value is converted in
        // the device's time zone and formatted with DATE_TIME into the "last" string.
        val content = if (lastTimestamp.get() > 0L) {
            val formatter = AppDateFormats.DATE_TIME
            val timestamp = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(lastTimestamp.get()),
                ZoneId.systemDefault()
            )
            getString(R.string.keep_alive_notification_last, timestamp.format(formatter))
        } else {
            getString(R.string.keep_alive_notification_default)
        }

        // On Android 8 and later, the ID "foreground_service" must match an existing notification
        // channel, or the notification is not shown.
        val builder = NotificationCompat.Builder(this, "foreground_service")
        builder.setContentTitle(getString(R.string.keep_alive_notification_title))
        builder.setContentText(content)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentIntent(pendingIntent)
        builder.setOngoing(true)
        builder.setSilent(true)
        builder.priority = NotificationCompat.PRIORITY_LOW
        return builder.build()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        scope.cancel()
        // unregisterReceiver throws if the receiver is not registered, and any Throwable is
        // swallowed here so teardown still completes.
        try {
            unregisterReceiver(screenReceiver)
        } catch (_: Throwable) {
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: KeepAliveService? = null
    }
}
