/*
 * Drives MainActivity under Robolectric against the app's real Room database, DataStore settings
 * and a test WorkManager, and checks the first-run dialogs, the time-slot list and the master
 * switch. The top-level helpers are shared with the other screen tests in this package. freshApp
 * prepares the application and must run before any activity is built. awaitMain polls a condition
 * because database, settings and network results arrive on other threads while assertions run on
 * the main looper. Each test assigns app itself, and resetAppSingletons clears what the
 * application kept once the test ends.
 */
package com.zentalin.dingdinghelper.ui

import android.app.AlarmManager
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.core.edit
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.settings.SettingsStore
import app.settings.dataStore
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.databinding.ItemTimeSlotBinding
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper until [done] holds (Room, DataStore and HTTP answer on other threads). */
internal fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // The deadline is wall-clock time, so a condition that never holds fails after ten seconds
        // with the IllegalStateException from check instead of hanging the run.
        check(System.currentTimeMillis() < end) { "timed out" }
        // let the fake clock move too, so layout passes and posted delays run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The real sleep gives worker threads time to deliver their results; idling the looper
        // alone would spin without letting them progress.
        Thread.sleep(20)
    }
}

/**
 * When the dialog has no view with the message id, the safe call yields null, and Kotlin's
 * toString on null gives the text "null". Callers therefore always get a string, and a comparison
 * with real text simply fails.
 */
internal fun Dialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

internal fun ItemTimeSlotBinding.texts() = listOf(tvTimeRange, tvWeekDays, tvRemark).map { it.text.toString() }

/** This test's app with no update server listening and a test WorkManager; [pastFirstRun] skips the first-run dialogs. */
internal fun freshApp(pastFirstRun: Boolean = true): DingDingHelperApp {
    // Set before any activity is built, so the start-up update check goes to this address, where
    // nothing answers, and every start-up ends with the no-update toast.
    System.setProperty("dingdinghelper.update.url", "http://127.0.0.1:9/update.json")
    val app = RuntimeEnvironment.getApplication() as DingDingHelperApp
    // Swaps in a test WorkManager for this application, so the keep-alive work can be enqueued and
    // inspected without a real scheduler.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    if (pastFirstRun) runBlocking {
        // Both flags true is the state after the privacy dialog was accepted and the permission
        // guide was seen; runBlocking makes the write finish before MainActivity reads it.
        app.dataStore.edit { it[SettingsStore.acceptedPrivacyPolicyKey] = true; it[SettingsStore.shownPermissionGuideKey] = true }
    }
    return app
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainScreenTest {
    /**
     * lateinit because each test calls freshApp itself to choose whether the first-run dialogs
     * show; reading db before that throws.
     */
    private lateinit var app: DingDingHelperApp
    private val db get() = app.database
    /**
     * Takes one snapshot of the DataStore preferences. A key that was never written gives null, so
     * the checks compare with true, false or an id rather than assume a value.
     */
    private fun stored() = runBlocking { app.dataStore.data.first() }

    @After
    fun forget() = resetAppSingletons()

    @Test
    fun firstRunDialogsAppearOnce() {
        app = freshApp(pastFirstRun = false)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { ShadowDialog.getLatestDialog()?.message() == app.getString(R.string.privacy_dialog_msg) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.message() == app.getString(R.string.guide_dialog_msg) }
        // The flag write can lag behind the dialog, so it is awaited rather than asserted at once.
        awaitMain { stored()[SettingsStore.shownPermissionGuideKey] == true }
        assertEquals(true, stored()[SettingsStore.acceptedPrivacyPolicyKey])
        val guide = ShadowDialog.getLatestDialog()
        guide.dismiss()
        // Running the lifecycle through to destroy makes the next build a fresh start, as after
        // relaunching the app.
        first.pause().stop().destroy()

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // the start-up ends with the update check, which finds no server here
        awaitMain { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_update) }
        // The very same dialog object as before means this second start showed neither first-run
        // dialog.
        assertSame(guide, ShadowDialog.getLatestDialog())
    }

    @Test
    fun slotsAreListedToggledAndDeletedWithTheirLogs() {
        app = freshApp()
        val dao = db.timeSlotDao()
        val (morning, evening) = runBlocking {
            // 525 minutes is 08:45 and 1080 is 18:00. weekDays 62 sets bits 1 to 5 and shows as
            // workdays, and 127 sets all seven bits and shows as every day. Each insert returns
            // the new id, and the pair is destructured into the two ids.
            dao.insert(TimeSlot(triggerMinutes = 525, randomMinutes = 10, weekDays = 62, remark = "上班")) to
                dao.insert(TimeSlot(triggerMinutes = 1080, randomMinutes = 0, weekDays = 127, remark = "下班"))
        }
        // The log belongs to the evening slot, so deleting that slot later must remove it too.
        runBlocking { db.triggerLogDao().insert(TriggerLog(timeSlotId = evening, message = "打卡成功")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.binding.timeSlotList
        // Rows and logs come from database flows, so the screen is polled until both are filled.
        awaitMain { list.childCount == 2 && activity.logAdapter.itemCount == 1 }
        fun row(i: Int) = ItemTimeSlotBinding(list.getChildAt(i))
        // A random window of 10 minutes adds "+ 0~10" after the time, while 0 leaves the bare
        // time.
        assertEquals(listOf("08:45 + 0~10分钟", "工作日", "上班"), row(0).texts())
        assertEquals(listOf("18:00", "每天", "下班"), row(1).texts())
        assertTrue(activity.logAdapter.currentList.single().endsWith("打卡成功"))

        // Disabling the morning slot leaves evening as the only enabled slot, so it must become
        // the next trigger.
        row(0).switchEnabled.performClick()
        // stored, dimmed, and the next alarm is the evening slot's
        awaitMain { runBlocking { dao.getTimeSlotById(morning)!!.isEnabled } == false && row(0).root.alpha == 0.5f }
        awaitMain { stored()[SettingsStore.nextTriggerSlotIdKey] == evening }

        row(1).btnDelete.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.delete_slot_msg, "18:00"), confirm.message())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { list.childCount == 1 }
        assertNull(runBlocking { dao.getTimeSlotById(evening) })
        // The evening log was the only one, so an empty log list shows the delete took the slot's
        // logs with it.
        assertTrue(runBlocking { db.triggerLogDao().getAllLogs().first() }.isEmpty())
    }

    @Test
    fun masterSwitchChecksPermissionsThenStartsAndStopsKeepAlive() {
        app = freshApp()
        // One slot at 18:00 on every day (127), so a successful enable has a next trigger to
        // schedule.
        runBlocking { db.timeSlotDao().insert(TimeSlot(triggerMinutes = 1080, randomMinutes = 0, weekDays = 127)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val switch = activity.binding.enableSwitch
        // Nothing is granted yet, so the switch must refuse and list all four missing permissions.
        switch.performClick()
        val missing = ShadowDialog.getLatestDialog()
        listOf(R.string.perm_notification, R.string.perm_notification_listener, R.string.perm_accessibility, R.string.perm_exact_alarm)
            .forEach { assertTrue(missing.message().contains(app.getString(it))) }
        assertFalse(switch.isChecked)
        missing.dismiss()
        // the refusal switched it back off; let that settle before the next try
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Both settings list services by package/class name; the listener and accessibility
        // entries below each append their class suffix to this prefix.
        val service = "${app.packageName}/${app.packageName}.service.DingDing"
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", service + "ListenerService")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service + "AccessibilityService")
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Clears services started earlier, so nextStartedService returns the one this click
        // starts.
        shadowOf(app).clearStartedServices()
        switch.performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The next-trigger text includes seconds, so 18:00 shows as 18:00:00.
        awaitMain { activity.binding.nextTriggerText.text.contains("18:00:00") && alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(true, stored()[SettingsStore.enabledKey])
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("keep_alive_check").get().single()
        // the periodic check runs once at once (and reschedules too): let it end before switching off
        awaitMain { work().nextScheduleTimeMillis > System.currentTimeMillis() + 60_000 }
        assertEquals(WorkInfo.State.ENQUEUED, work().state)

        switch.performClick()
        awaitMain { activity.binding.nextTriggerText.text == app.getString(R.string.main_next_trigger_none) }
        assertEquals(false, stored()[SettingsStore.enabledKey])
        // Switching off must stop the keep-alive service, cancel the unique work and clear every
        // alarm.
        assertEquals(Intent(app, KeepAliveService::class.java).component, shadowOf(app).nextStoppedService.component)
        assertEquals(WorkInfo.State.CANCELLED, work().state)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
