/*
 * Rebuilds and reposts the keep-alive notification once a minute, starting one minute after start
 * is called. It only posts while the service's lastTimestamp is positive, and the loop ends when
 * the scope is cancelled.
 */
package app.dingding.background

import android.app.NotificationManager
import android.content.Context
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class KeepAliveNotifier(
    private val service: KeepAliveService,
    private val scope: CoroutineScope
) {

    suspend fun start() {
        if (!scope.isActive) return

        delay(60 * 1000L) // Initial delay

        while (true) {
            val lastTs = service.lastTimestamp.get()
            if (lastTs > 0) {
                // 更新通知显示当前状态
                val notification = service.buildNotification()
                val notificationManager =
                    service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting again with id 1001 replaces the existing notification instead of adding
                // a new one.
                notificationManager.notify(1001, notification)
            }

            // delay also throws on cancellation, so the loop can end either here or inside the
            // delay.
            if (!scope.isActive) break
            delay(60 * 1000L) // Update every minute
        }
    }
}
