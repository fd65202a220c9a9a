/*
 * Tests the two ways a clock-in success is noticed. DingDingAccessibilityService searches a
 * screen's node tree for keywords, and DingDingListenerService reads the text of an office-app
 * notification. Either one sets ClockInFlags.successDetected, which @Before clears, and writes one
 * log row. The listener also sends the user home, then opens MainActivity and broadcasts the mask
 * action.
 */
package com.zentalin.dingdinghelper.service

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.settings.ClockInFlags
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import java.time.Duration

/** Shared by the detection and trigger tests: the log rows, waiting for them, an office-app notice. */
fun logMessages(app: Application) = runBlocking { AppDatabase.getInstance(app).triggerLogDao().getAllLogs().first() }
    .sortedBy { it.id }.map { it.message }

/**
 * Polls up to 200 times at 25 ms intervals, about five seconds, then checks once more so that a
 * condition still false fails with the message.
 */
fun awaitTrue(condition: () -> Boolean) {
    repeat(200) { if (condition()) return; Thread.sleep(25) }
    assertTrue("condition not met in 5 s", condition())
}

/**
 * Only the package, id 1 and EXTRA_TEXT are filled in. The text is stored as a CharSequence, so
 * any spans reach the listener.
 */
fun notificationFrom(pkg: String, text: CharSequence) = StatusBarNotification(
    pkg, pkg, 1, null, 0, 0, Notification().apply { extras.putCharSequence(Notification.EXTRA_TEXT, text) },
    Process.myUserHandle(), null, 0L
)

@RunWith(RobolectricTestRunner::class)
class DetectionTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = resetAppSingletons()

    @Before
    fun reset() {
        ClockInFlags.successDetected.set(false)
    }

    private fun node(text: String? = null, description: String? = null, vararg children: AccessibilityNodeInfo) =
        AccessibilityNodeInfo.obtain().apply {
            this.text = text
            contentDescription = description
            children.forEach { shadowOf(this).addChild(it) }
        }

    // The source node is set on the event's shadow, so the service sees this tree as the event's
    // source.
    private fun eventWithSource(source: AccessibilityNodeInfo) = AccessibilityEvent.obtain().also {
        Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(source)
    }

    @Test
    fun keywordOnScreenSetsTheFlagAndLogsOnceWithoutKeywordNothing() {
        val service = Robolectric.setupService(DingDingAccessibilityService::class.java)
        // Robolectric has no system connection, so serviceInfo is null when onServiceConnected reads it
        // after setting the repository: that failure is left aside here.
        runCatching { DingDingAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service) }

        service.onAccessibilityEvent(eventWithSource(node("考勤", null, node("今日", null))))
        Thread.sleep(600)
        assertFalse(ClockInFlags.successDetected.get())

        service.onAccessibilityEvent(eventWithSource(node(null, null, node("上班 已打卡 09:01"))))
        // The keyword sits in a child under a parent with no text, so the search must descend. The
        // flag is set before this call returns, while the log row is written later.
        assertTrue(ClockInFlags.successDetected.get())
        awaitTrue { logMessages(app) == listOf("无障碍服务检测到打卡成功") }
    }

    @Test
    fun keywordSearchReadsTextAndDescriptionDownToDepthTen() {
        val keywords = DingDingAccessibilityService.successTexts
        // A keyword in the content description alone is enough.
        assertTrue(DingDingAccessibilityService.containsKeyword(node(null, "CLOCK IN SUCCESSFUL"), keywords, 0))
        // 打卡 and 成功 split across the text and the description of one node do not match, because
        // each string is tested on its own.
        assertFalse(DingDingAccessibilityService.containsKeyword(node("打卡", "成功"), keywords, 0))
        // chain(n) puts the keyword node under n plain parents, at depth n with the root at depth
        // 0. For example, chain(1) is a 层 node holding the keyword node. Depth 10 is found and
        // depth 11 is not.
        fun chain(depthOfKeyword: Int): AccessibilityNodeInfo =
            (depthOfKeyword - 1 downTo 0).fold(node("签到成功")) { child, _ -> node("层", null, child) }
        assertTrue(DingDingAccessibilityService.containsKeyword(chain(10), keywords, 0))
        assertFalse(DingDingAccessibilityService.containsKeyword(chain(11), keywords, 0))
    }

    @Test
    fun listenerReactsOnlyToAnOfficeAppNotificationContainingSuccess() {
        val service = Robolectric.setupService(DingDingListenerService::class.java)
        service.onNotificationPosted(notificationFrom("com.example.chat", "打卡成功"))
        service.onNotificationPosted(notificationFrom("com.alibaba.android.rimet", "你有一条新消息"))
        Thread.sleep(300)
        assertFalse(ClockInFlags.successDetected.get())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(logMessages(app).isEmpty())

        // styled text, as the office app's notifications may carry
        val styled = SpannableString("极速打卡成功").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 2, 0) }
        // A second office-app package name is accepted as well.
        service.onNotificationPosted(notificationFrom("com.alibaba.dingtalk", styled))
        assertTrue(ClockInFlags.successDetected.get())
        // The home intent is started at once, but MainActivity follows only after the looper
        // advances two seconds.
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("com.zentalin.dingdinghelper.ACTION_SHOW_MASK_VIEW", shadowOf(app).broadcastIntents.last().action)
        awaitTrue { logMessages(app) == listOf("检测到打卡成功通知：极速打卡成功") }
    }
}
