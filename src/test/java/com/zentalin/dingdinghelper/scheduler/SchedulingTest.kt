/*
 * Tests AlarmScheduler.scheduleNext, the boot receiver and application start-up against the shadow
 * AlarmManager and a test WorkManager. The results are read back as the time stored in
 * SettingsStore and the alarms the shadow holds. The zone is restored in @After, only after the
 * singletons have been dropped.
 */
package com.zentalin.dingdinghelper.scheduler

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.scheduler.AlarmScheduler
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.receiver.AlarmReceiver
import com.zentalin.dingdinghelper.receiver.BootReceiver
import com.zentalin.dingdinghelper.aroundNoon
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Slots are set relative to the real clock (a few minutes around now); nothing waits for them. A
 * slot past 24:00 is the next day's early hours, for the scheduler (lenient Calendar) as here.
 */
@RunWith(RobolectricTestRunner::class)
class SchedulingTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val store get() = SettingsStore.getInstance(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * Field initialisers run in order, so the zone is switched before nowMinutes and today are
     * read. Moving this line below them would read those values in the old zone.
     */
    private val zone = aroundNoon()
    private val nowMinutes = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
    private val today = Calendar.getInstance()[Calendar.DAY_OF_WEEK]

    @Before
    fun testWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(app)

    @After
    fun forget() {
        resetAppSingletons()
        TimeZone.setDefault(zone)
    }

    private fun midnight(daysAhead: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, daysAhead)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun slot(id: Long, minutes: Int, random: Int = 0, days: Int = TimeSlot.MASK_EVERYDAY) =
        TimeSlot(id = id, triggerMinutes = minutes, randomMinutes = random, weekDays = days)

    /**
     * Minute counts over 1440 roll into the next day through plain arithmetic. For example, at(0,
     * 1445) is 00:05 tomorrow.
     */
    private fun at(daysAhead: Int, minutes: Int) = midnight(daysAhead) + minutes * 60_000L

    private fun schedule(vararg slots: TimeSlot): Long = runBlocking {
        AlarmScheduler(app).scheduleNext(slots.toList())
        store.nextTriggerTime.first()
    }

    @Test
    fun todaysWindowGivesATimeStillAheadAndSetsTheAlarm() {
        // the window opened two minutes ago and closes in three
        val slot = slot(7, nowMinutes - 2, random = 5)
        val time = schedule(slot)
        // The window runs from nowMinutes-2 to nowMinutes+3. The part already past is not chosen,
        // so the time is after now and no later than the window's end.
        assertTrue(time > System.currentTimeMillis() && time <= at(0, nowMinutes + 3))
        assertEquals(7L, runBlocking { PreferencesManager.getInstance(app).nextTriggerTimeSlotId.first() })
        val alarm = alarms.single()
        assertEquals(time, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, intent.component!!.className)
        assertEquals(7L, intent.getLongExtra("time_slot_id", -1))
    }

    @Test
    fun daysNotEnabledAreSkipped() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and this expression gives the day two
        // days later with wrap-around. For example, Friday (6) gives 7 % 7 + 1 = 1, Sunday. Bit
        // (day - 1) of the mask enables only that day.
        val inTwoDays = (today + 1) % 7 + 1
        val time = schedule(slot(3, nowMinutes + 5, days = 1 shl (inTwoDays - 1)))
        // With no random spread the time is exact: today and tomorrow are skipped, which puts the
        // slot's minute two midnights ahead.
        assertEquals(at(2, nowMinutes + 5), time)
    }

    @Test
    fun aWindowPastTodayMovesToTomorrow() {
        val time = schedule(slot(3, nowMinutes - 10, random = 3))
        assertTrue(time >= at(1, nowMinutes - 10) && time <= at(1, nowMinutes - 7))
    }

    @Test
    fun anEmptyListOrNoDayCancelsTheAlarmAndClearsTheSettings() {
        // Runs twice, first with no slots and then with one slot whose day mask is 0. Each pass
        // first schedules a normal slot, so there is an alarm and a stored id to clear.
        for (slots in listOf(emptyArray(), arrayOf(slot(4, nowMinutes + 5, days = 0)))) {
            schedule(slot(3, nowMinutes + 5))
            assertEquals(0L, schedule(*slots))
            assertTrue(alarms.isEmpty())
            assertEquals(-1L, runBlocking { PreferencesManager.getInstance(app).nextTriggerTimeSlotId.first() })
        }
    }

    private fun boot() {
        val intent = Intent(Intent.ACTION_BOOT_COMPLETED)
        // Finds the receiver registered for the boot broadcast; single() fails if there is none or
        // more than one.
        val receiver = shadowOf(app).getReceiversForIntent(intent).single() as BootReceiver
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver finishes its work through its pending result. Waiting up to ten seconds on
        // that result's future makes its background work complete before the assertions run.
        val pending: BroadcastReceiver.PendingResult = shadowOf(receiver).originalPendingResult
        Shadow.extract<ShadowBroadcastPendingResult>(pending).future.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun rebootReschedulesOnlyWhenEnabled() {
        runBlocking { AppDatabase.getInstance(app).timeSlotDao().insert(slot(0, nowMinutes + 5)) }
        boot()
        assertTrue(alarms.isEmpty())
        assertNull(shadowOf(app).nextStartedService)

        runBlocking { store.setEnabled(true) }
        boot()
        assertEquals(at(0, nowMinutes + 5), alarms.single().triggerAtTime)
        // Once the switch is on, boot sets today's alarm, starts KeepAliveService and enqueues the
        // unique periodic check.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("keep_alive_check").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun appStartCreatesChannelsAndAnUncaughtExceptionLeavesACrashLog() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertEquals(setOf("foreground_service", "trigger"), channels.toSet())
        // The thread's uncaught exception reaches the handler the app installed, and join returns
        // only after that handler has run, so the file already exists.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val log = File(app.filesDir, "crash_logs").listFiles()!!.single()
        assertTrue(log.name.startsWith("crash_") && log.readText().contains("IllegalStateException: boom"))
    }
}
