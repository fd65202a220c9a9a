/*
 * Queues a WorkManager job that runs every 15 minutes to restart the keep-alive foreground service
 * and reschedule the next trigger. Both helpers return at once while the app is switched off.
 */
package app.core

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.dingding.tasks.rescheduleTriggers
import app.dingding.tasks.restoreForegroundService
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit

object KeepAliveUtils {
    /** Enqueues the periodic keep-alive check once; the main switch cancels it by this name. */
    @JvmStatic
    fun scheduleKeepAlive(context: Context) {
        // 15 minutes is the shortest period WorkManager allows for periodic work.
        val request = PeriodicWorkRequestBuilder<KeepAliveWorker>(15, TimeUnit.MINUTES).build()
        // KEEP leaves an already queued job of this name in place, so calling this on every start
        // does not reset its timer.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("keep_alive_check", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

/** The periodic check: when enabled, it restarts the keep-alive service and reschedules. */
class KeepAliveWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * runBlocking holds the worker's background thread until both suspend helpers finish, then
     * reports success.
     */
    override fun doWork(): Result = runBlocking {
        restoreForegroundService(applicationContext)
        rescheduleTriggers(applicationContext)
        Result.success()
    }
}
