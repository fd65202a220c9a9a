package app.dingding.background

import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.service.DingDingAccessibilityService

class AccessibilityTriggerLogger(
    private val service: DingDingAccessibilityService
) {

    /**
     * Logs with no slot (timeSlotId null) and status 0. A failed insert is swallowed and never
     * reaches the caller.
     */
    suspend fun log() {
        try {
            service.triggerLogRepository.insert(
                TriggerLog(
                    timeSlotId = null,
                    status = TriggerLog.STATUS_SUCCESS,
                    message = "无障碍服务检测到打卡成功"
                )
            )
        } catch (_: Exception) {
        }
    }
}
