/*
 * Sets up the process on start: a crash handler installed once, two notification channels, then
 * two concurrent background jobs that restore the foreground service and reschedule triggers. The
 * database opens lazily on first access.
 */
package com.zentalin.dingdinghelper

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.zentalin.dingdinghelper.data.AppDatabase
import app.clockin.helper.CrashHandler
import androidx.work.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.dingding.tasks.rescheduleTriggers
import app.dingding.tasks.restoreForegroundService

class DingDingHelperApp : Application(), Configuration.Provider {

    companion object {
        const val STATE_IDLE = 0
    }

    /**
     * Opened on the first getDatabase call rather than in onCreate; lazy's default locking yields
     * one instance across threads.
     */
    private val dbHolder = lazy { AppDatabase.getInstance(this) }

    // Application 级作用域：生命周期绑定应用进程
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getDatabase(): AppDatabase = dbHolder.value

    /** WorkManager starts on demand with this (no library start-up provider runs in this build). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    val database: AppDatabase
        /**
         * JvmName keeps this getter from clashing with getDatabase() in JVM signatures; both
         * return the same instance.
         */
        @JvmName("database") get() = getDatabase()

    override fun onCreate() {
        super.onCreate()

        // 安装全局崩溃处理器（双重检查，只创建一次）
        if (CrashHandler.instance == null) {
            synchronized(CrashHandler::class.java) {
                // Rechecked under the lock because another thread may have installed a handler
                // after the unlocked check.
                if (CrashHandler.instance == null) {
                    CrashHandler.instance = CrashHandler(applicationContext)
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance)
                }
            }
        }

        val notificationManager = getSystemService(NotificationManager::class.java)
        val foregroundChannel = NotificationChannel(
            "foreground_service",
            getString(2131820609),
            NotificationManager.IMPORTANCE_LOW
        )
        foregroundChannel.description = getString(2131820608)
        foregroundChannel.setShowBadge(false)
        val triggerChannel = NotificationChannel(
            "trigger",
            getString(2131820611),
            NotificationManager.IMPORTANCE_HIGH
        )
        triggerChannel.description = getString(2131820610)
        // Runs on every process start; an existing channel id is not created twice.
        notificationManager.createNotificationChannels(listOf(foregroundChannel, triggerChannel))

        // Launched after the crash handler is set, so an exception escaping either job reaches it;
        // SupervisorJob stops one failure cancelling the other.
        scope.launch { restoreForegroundService(this@DingDingHelperApp) }

        scope.launch { rescheduleTriggers(this@DingDingHelperApp) }
    }
}
