/*
 * Checks the storage layer through the app's database and settings classes. Rows must survive
 * closing and reopening the database, and deleting a slot must remove its logs. Enabled slots must
 * come back sorted, and one setting must be visible under both settings classes. Each test ends
 * with resetAppSingletons so that the next test opens its own database and stores.
 */
package com.zentalin.dingdinghelper.data

import android.app.Application
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.data.repository.TimeSlotRepository
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import com.zentalin.dingdinghelper.forgetDatabase
import com.zentalin.dingdinghelper.resetAppSingletons
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppSingletons()

    private fun db() = AppDatabase.getInstance(app)

    @Test
    fun slotAndLogReadBackAfterReopenAndDeleteCascades() = runBlocking {
        val slots = TimeSlotRepository(db().timeSlotDao())
        val logs = TriggerLogRepository(db().triggerLogDao())
        val id = slots.insert(TimeSlot(triggerMinutes = 525, randomMinutes = 10, weekDays = TimeSlot.MASK_WEEKDAYS, remark = "上班"))
        logs.logSuccess(id, "ok")

        // a new process: the singletons are gone, the file stays
        forgetDatabase()
        // After forgetDatabase, getInstance opens the file anew. single() fails if the slot was
        // stored twice or not at all.
        val slot = db().timeSlotDao().getAllTimeSlots().first().single()
        assertEquals(525, slot.triggerMinutes)
        assertEquals("上班", slot.remark)
        assertEquals("ok", db().triggerLogDao().getAllLogs().first().single().message)

        // The log row refers to this slot's id, so its absence after the delete shows that
        // deletion cascades to the logs.
        TimeSlotRepository(db().timeSlotDao()).delete(slot)
        assertTrue(db().triggerLogDao().getAllLogs().first().isEmpty())
    }

    @Test
    fun enabledSlotsComeInTimeOrderWithoutDisabledOnes() = runBlocking {
        val dao = db().timeSlotDao()
        dao.insert(TimeSlot(triggerMinutes = 1080))
        dao.insert(TimeSlot(triggerMinutes = 540))
        val off = dao.insert(TimeSlot(triggerMinutes = 600))
        TimeSlotRepository(dao).updateEnabled(off, false)
        // Slots are inserted out of order (1080, then 540) and 600 is disabled, so the sync query
        // must drop 600 and sort by minutes.
        assertEquals(listOf(540, 1080), dao.getEnabledTimeSlotsSync().map { it.triggerMinutes })
    }

    @Test
    fun settingWrittenUnderOneNameReadsBackUnderTheOthers() = runBlocking {
        // Writes through SettingsStore and reads through PreferencesManager and the alarmEnabled
        // name, then does the reverse for the next trigger time, so both classes must share one
        // store.
        SettingsStore.getInstance(app).setEnabled(true)
        assertTrue(PreferencesManager.getInstance(app).isEnabled.first())
        assertTrue(SettingsStore.get(app).alarmEnabled.first())
        PreferencesManager.getInstance(app).setNextTriggerTime(42L)
        assertEquals(42L, SettingsStore.getInstance(app).nextTriggerTime.first())
    }
}
