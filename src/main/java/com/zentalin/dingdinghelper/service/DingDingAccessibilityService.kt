package com.zentalin.dingdinghelper.service

import android.accessibilityservice.AccessibilityService
import android.os.Build
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.dingding.background.AccessibilityTriggerLogger
import com.zentalin.dingdinghelper.DingDingHelperApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import app.settings.ClockInFlags

/**
 * 无障碍服务
 * 监听钉钉应用的窗口变化，检测打卡成功状态
 */
class DingDingAccessibilityService : AccessibilityService() {
    
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    lateinit var triggerLogRepository: TriggerLogRepository
    
    // 事件去抖动机制：记录最后处理事件的时间（毫秒）
    private var lastEventTime = 0L
    // 事件处理间隔（毫秒）
    private val eventIntervalMs = 500L
    
    companion object {
        // 钉钉应用包名
        private val dingDingPackages = setOf(
            "com.alibaba.android.rimet",
            "com.alibaba.dingtalk"
        )
        
        // 打卡成功关键词
        val successTexts = listOf(
            // 中文
            "打卡成功", "已打卡", "签到成功", "考勤成功",
            // English (Global)
            "Clock in successful", "Checked in",
        )

        // Returns true if the node subtree contains any of the keywords.
        // Limits recursion depth to 10 levels.
        @JvmStatic
        fun containsKeyword(node: AccessibilityNodeInfo, keywords: List<String>, depth: Int): Boolean {
            // Depth starts at 0, so levels 0 to 10 are searched, which is eleven levels. Anything
            // deeper counts as no match.
            if (depth > 10) return false
            try {
                // Check text
                val text = node.text?.toString().orEmpty()
                // This is a substring match, so longer text containing a keyword also matches.
                // Ignoring case only matters for the English keywords.
                if (keywords.any { kw -> text.contains(kw, ignoreCase = true) }) return true

                // Check content description
                val desc = node.contentDescription?.toString().orEmpty()
                if (keywords.any { kw -> desc.contains(kw, ignoreCase = true) }) return true

                // Recurse children
                val count = node.childCount
                for (i in 0 until count) {
                    val child = node.getChild(i) ?: continue
                    // The child is recycled in finally even when a match returns early. It follows
                    // the same version rule as the root node.
                    try {
                        if (containsKeyword(child, keywords, depth + 1)) return true
                    } finally {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) child.recycle()
                    }
                }
            } catch (e: Exception) {
                // Silently ignore
            }
            // Anything thrown while reading nodes, including from a child, ends this subtree's
            // search with false.
            return false
        }
    }
    
    override fun onServiceConnected() {
        super.onServiceConnected()
        val app = application as DingDingHelperApp
        // triggerLogRepository is lateinit and only set here. It must not be read before the
        // service connects.
        triggerLogRepository = TriggerLogRepository(app.database.triggerLogDao())
    }
    
    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // 事件去抖动：避免频繁触发，节省 CPU 和电量
        val currentTime = System.currentTimeMillis()
        // Events within 500 ms of the last handled one are dropped. For events at 0, 300 and 600
        // ms, 300 is dropped and 600 is handled. The window is taken even when the event then has
        // no source.
        if (currentTime - lastEventTime < eventIntervalMs) {
            return
        }
        lastEventTime = currentTime

        // 轻开销快速路径：仅在发现成功关键词时处理
        val rootNode = event.source ?: return
        try {
            // 遍历节点树查找关键词
            val containsSuccess = containsKeyword(rootNode, successTexts, 0)
            if (!containsSuccess) {
                return
            }

            // 记录检测到打卡成功
            ClockInFlags.successDetected.set(true)

            // 打卡成功：仅在此处记录
            scope.launch {
                // Logging runs on the IO scope so the event callback is not blocked.
                AccessibilityTriggerLogger(this@DingDingAccessibilityService).log()
            }
        } catch (e: Exception) {
            // 忽略异常
        } finally {
            // 回收老版本系统的根节点（Android 11+ 会自动处理）
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                rootNode.recycle()
            }
        }
    }
    
    override fun onInterrupt() {
        // 服务中断
    }
}
