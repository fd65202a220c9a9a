package app.dingding.tasks

import com.zentalin.dingdinghelper.util.DingDingLauncher
import com.zentalin.dingdinghelper.ui.WakeUpActivity
import kotlinx.coroutines.delay

class WakeUpCoroutine(
    private val activity: WakeUpActivity
) {
    suspend fun run() {
        delay(500)
        try {
            DingDingLauncher(activity).launch()
        } catch (e: Exception) {
            // 拉起失败时忽略，继续关闭页面
        }
        delay(1000)
        activity.finish()
    }
}
