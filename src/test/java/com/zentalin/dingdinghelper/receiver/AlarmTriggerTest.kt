/*
 * Drives the alarm path. A broadcast to AlarmReceiver for a stored slot posts a full-screen notice
 * that opens WakeUpActivity and logs that the office app was started. The receiver then waits for
 * a success signal until a timeout, reports the result by push and, when set up, by mail, logs it
 * and schedules the next slot. Settings are written straight into the data store, and awaitTrue
 * polls the database, the push and mail objects and the shadow system services for the results.
 * AlarmReceiver.secondMillis is set to 20 before each test so the receiver's waits fit inside
 * awaitTrue's five seconds.
 */
package com.zentalin.dingdinghelper.receiver

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.edit
import app.settings.SettingsStore
import app.settings.settingsDataStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.service.DingDingListenerService
import com.zentalin.dingdinghelper.service.awaitTrue
import com.zentalin.dingdinghelper.service.logMessages
import com.zentalin.dingdinghelper.service.notificationFrom
import com.zentalin.dingdinghelper.ui.WakeUpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import stubs.MailStandIn
import stubs.OfficeAppStandIn
import stubs.PushStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmTriggerTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = resetAppSingletons()

    @Before
    fun reset() {
        AlarmReceiver.secondMillis = 20
    }

    /**
     * The first log row a trigger writes. Both outcome tests expect it before the result row.
     */
    private val notice = "已发送启动通知，正在等待打卡结果..."

    /** A forced trigger (the switch stays off, so only the receiver schedules) for a slot every day. */
    private fun trigger(mail: MailStandIn?): Long {
        // Push is always enabled, but mail settings are added only when a MailStandIn is given, so
        // the timeout test checks push alone.
        val slotId = runBlocking {
            app.settingsDataStore.edit {
                it[SettingsStore.serverChanEnabledKey] = true
                it[SettingsStore.serverChanKeyPref] = "SCT1"
                if (mail != null) {
                    it[SettingsStore.emailEnabledKey] = true
                    it[SettingsStore.emailHostKey] = mail.host
                    it[SettingsStore.emailPortKey] = mail.port
                    it[SettingsStore.emailUsernameKey] = mail.user
                    it[SettingsStore.emailPasswordKey] = mail.password
                }
            }
            // At 540 minutes on every day, scheduling the next slot finds a time whatever the
            // weekday.
            AppDatabase.getInstance(app).timeSlotDao().insert(TimeSlot(triggerMinutes = 540, weekDays = TimeSlot.MASK_EVERYDAY))
        }
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).setAction(AlarmReceiver.ACTION_TRIGGER)
            .putExtra(AlarmReceiver.EXTRA_TIME_SLOT_ID, slotId).putExtra(AlarmReceiver.EXTRA_FORCE, true))
        // Idling the main looper delivers the broadcast. The receiver's later steps carry on while
        // the test thread sleeps, which is why the callers poll.
        shadowOf(Looper.getMainLooper()).idle()
        return slotId
    }

    private fun successCount() = runBlocking { AppDatabase.getInstance(app).triggerLogDao().getSuccessCount() }

    private fun awaitNextSlotScheduled(slotId: Long) {
        val store = SettingsStore.getInstance(app)
        // the time and the slot are two writes: wait for the second
        awaitTrue { runBlocking { app.settingsDataStore.data.first()[SettingsStore.nextTriggerSlotIdKey] } == slotId }
        assertTrue(runBlocking { store.nextTriggerTime.first() } > System.currentTimeMillis())
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarms.single().operation).savedIntent.component!!.className)
    }

    @Test
    fun detectedSuccessIsLoggedAfterTheNoticeReportedByPushAndMailAndTheNextSlotScheduled() =
        PushStandIn().install().use { push ->
            MailStandIn().use { mail ->
                val slotId = trigger(mail)
                awaitTrue { logMessages(app) == listOf(notice) }
                // Id 1001 is the notice the trigger posts, and its full-screen intent must open
                // WakeUpActivity.
                val alarm = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
                assertEquals(WakeUpActivity::class.java.name, shadowOf(alarm.fullScreenIntent).savedIntent.component!!.className)
                Thread.sleep(100) // the receiver clears the flag right after the notice, then polls
                // A success notice from the office app's package, fed straight to the listener, is
                // what ends the receiver's wait before its timeout.
                Robolectric.setupService(DingDingListenerService::class.java)
                    .onNotificationPosted(notificationFrom("com.alibaba.android.rimet", "考勤打卡成功"))
                // Push and mail arrive while the test thread waits, so both counts are awaited
                // before their contents are read.
                awaitTrue { push.pushes.size == 1 && mail.messages.size == 1 }
                awaitTrue { logMessages(app) == listOf(notice, "检测到打卡成功通知：考勤打卡成功") }
                assertEquals("【钉钉助手】打卡成功 ✅", push.pushes.single().form["title"])
                assertEquals("【钉钉助手】打卡成功 ✅", mail.messages.single().subject)
                // The mail is addressed to the same account it is sent from.
                assertEquals(mail.user, mail.messages.single().allRecipients.single().toString())
                assertEquals(1, successCount())
                awaitNextSlotScheduled(slotId)
            }
        }

    @Test
    fun withoutDetectionTheTimeoutIsLoggedAndReported() = PushStandIn().install().use { push ->
        val slotId = trigger(null)
        // With no success notice, the receiver waits out its timeout, scaled by secondMillis,
        // before it reports.
        awaitTrue { push.pushes.size == 1 }
        assertEquals(listOf(notice, "启动成功但未检测到打卡成功通知（超时）"), logMessages(app))
        assertEquals("【钉钉助手】打卡失败 ❌", push.pushes.single().form["title"])
        assertEquals(0, successCount())
        awaitNextSlotScheduled(slotId)
        // set before the wait that ends on the home screen
        assertNull(shadowOf(app).nextStartedActivity)
        // After reporting, the receiver sends the user to the home screen.
        awaitTrue { shadowOf(app).nextStartedActivity?.hasCategory(Intent.CATEGORY_HOME) == true }
    }

    @Test
    fun wakeUpPageStartsTheOfficeAppsLaunchActivityThenCloses() {
        // Registers a package with a launch activity so that WakeUpActivity has something to
        // start.
        OfficeAppStandIn.install(app)
        val activity = Robolectric.buildActivity(WakeUpActivity::class.java).setup().get()
        // By 500 ms of looper time the page must have started the launch activity, and by a
        // further 1000 ms it must have finished itself, so both delays must fall within those
        // windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OfficeAppStandIn.launchActivity, started.component)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(activity.isFinishing)
    }
}
