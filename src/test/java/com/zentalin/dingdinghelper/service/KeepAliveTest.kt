/*
 * Tests KeepAliveService's foreground notice and rescheduling, its screen-off page, the periodic
 * keep-alive work and the quick-settings tile. @Before adds one everyday slot five minutes ahead
 * of a time of day pinned near noon by aroundNoon, so slotTime is the only time the scheduler can
 * pick. @After destroys the services before dropping the singletons, because resetAppSingletons
 * expects the test's own work to have stopped.
 */
package com.zentalin.dingdinghelper.service

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.KeepAliveUtils
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.aroundNoon
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.ui.KeepAliveActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.ensureKeepAlive
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val store get() = SettingsStore.getInstance(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val zone = aroundNoon()
    private val nowMinutes = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
    /** The time of an enabled slot five minutes ahead (every day, no random spread). */
    private val slotTime = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, nowMinutes + 5); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Services built here run their minute loops until destroyed: none may outlive its test. */
    private val services = mutableListOf<ServiceController<KeepAliveService>>()

    @After
    fun stopServicesAndForget() {
        services.forEach { it.destroy() }
        resetAppSingletons()
        TimeZone.setDefault(zone)
    }

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        runBlocking { AppDatabase.getInstance(app).timeSlotDao().insert(TimeSlot(triggerMinutes = nowMinutes + 5, randomMinutes = 0, weekDays = TimeSlot.MASK_EVERYDAY)) }
    }

    private fun storedTime() = runBlocking { store.nextTriggerTime.first() }

    private fun startServiceAndWaitForText(time: Long) {
        // startCommand(0, 1) passes flags 0 and start id 1, and the service must call
        // startForeground with id 1001 during it.
        val service = Robolectric.buildService(KeepAliveService::class.java).also { services += it }.create().startCommand(0, 1).get()
        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        // SimpleDateFormat formats in the default zone, the one aroundNoon set, so this text
        // matches only if the service uses the same zone and pattern.
        val text = "下次触发：" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notice text is filled in after startForeground returns, hence the poll.
        awaitTrue { notifications.getNotification(1001)?.extras?.getCharSequence(Notification.EXTRA_TEXT) == text }
    }

    @Test
    fun serviceShowsTheStoredNextTime() {
        // The time is truncated to whole seconds because the shown text has no milliseconds, and
        // it is an hour ahead so it is still in the future and kept as it is.
        val time = System.currentTimeMillis() / 1000 * 1000 + 3_600_000
        runBlocking { store.setEnabled(true); store.setNextTriggerTime(time) }
        startServiceAndWaitForText(time)
        // A future stored time is shown without the service setting any alarm.
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun aPastStoredTimeIsRescheduled() {
        // A stored time one minute in the past makes the service schedule again, which must pick
        // slotTime.
        runBlocking { store.setEnabled(true); store.setNextTriggerTime(System.currentTimeMillis() - 60_000) }
        startServiceAndWaitForText(slotTime)
        assertEquals(slotTime, storedTime())
        assertEquals(slotTime, alarms.single().triggerAtTime)
    }

    @Test
    fun screenOffOpensTheKeepAlivePageThatClosesWhenTheUserIsBack() {
        // create alone must register the screen receiver; no start command is sent.
        Robolectric.buildService(KeepAliveService::class.java).also { services += it }.create()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(KeepAliveActivity::class.java.name, started.component!!.className)
        // The page is built from the very intent the service started.
        val page = Robolectric.buildActivity(KeepAliveActivity::class.java, started).setup().get()
        // USER_PRESENT must reach the page, which then finishes.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun keepAliveWorkIsEnqueuedOnceRunsItsCheckAndIsCancelled() {
        runBlocking { store.setEnabled(true) }
        // Calls scheduleKeepAlive and then ensureKeepAlive, yet the unique work must stay a single
        // entry. Its first check must also reschedule and start the service.
        KeepAliveUtils.scheduleKeepAlive(app)
        ensureKeepAlive(app)
        val work = WorkManager.getInstance(app)
        fun infos() = work.getWorkInfosForUniqueWork("keep_alive_check").get()
        // the test WorkManager runs a periodic work's first check at once
        assertEquals(WorkInfo.State.ENQUEUED, infos().single().state)
        assertEquals(slotTime, storedTime())
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        work.cancelUniqueWork("keep_alive_check")
        assertEquals(WorkInfo.State.CANCELLED, infos().single().state)
    }

    @Test
    fun tileShowsTheStoredStateAndAClickFlipsIt() {
        val service = Robolectric.buildService(DingDingTileService::class.java).create().get()
        // Starting from STATE_UNAVAILABLE means that reaching INACTIVE shows onStartListening read
        // the stored switch, which is off.
        val tile = service.qsTile.apply { state = Tile.STATE_UNAVAILABLE }
        service.onStartListening()
        awaitTrue { tile.state == Tile.STATE_INACTIVE }

        // Each click flips the stored switch in the background, so the alarm appearing or
        // vanishing is awaited before the tile state is checked.
        service.onClick()
        awaitTrue { alarms.isNotEmpty() }
        assertEquals(Tile.STATE_ACTIVE, tile.state)
        assertTrue(runBlocking { store.enabled.first() })
        assertEquals(slotTime, alarms.single().triggerAtTime)
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Turning the switch off cancels the alarm and stops KeepAliveService.
        service.onClick()
        awaitTrue { alarms.isEmpty() }
        assertEquals(Tile.STATE_INACTIVE, tile.state)
        assertTrue(!runBlocking { store.enabled.first() })
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
