/*
 * Records a successful trigger with no time slot, adding the given notification text after a fixed
 * prefix; insert failures are caught and dropped.
 */
package app.dingding.background

import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.service.DingDingListenerService

class ListenerTriggerLogger(
    private val service: DingDingListenerService,
    private val message: String
) {

    suspend fun log() {
        try {
            service.triggerLogRepository.insert(
                TriggerLog(
                    timeSlotId = null,
                    status = TriggerLog.STATUS_SUCCESS,
                    message = "检测到打卡成功通知：$message"
                )
            )
        } catch (_: Exception) {
        }
    }
}
