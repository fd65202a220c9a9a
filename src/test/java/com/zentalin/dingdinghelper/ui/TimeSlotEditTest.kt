/*
 * Tests TimeSlotEditActivity end to end. A slot is created through the time picker, slider, day
 * chips and remark, then found in MainActivity's list, reopened from there and saved again as an
 * update. A save with no day chosen must be refused. Each test calls freshApp first and reads
 * results straight from the Room DAO. awaitMain is needed because the save and the reschedule
 * finish after the activity has already finished.
 */
package com.zentalin.dingdinghelper.ui

import android.content.Intent
import android.widget.Button
import app.settings.SettingsStore
import app.settings.dataStore
import com.google.android.material.timepicker.MaterialTimePicker
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.databinding.ItemTimeSlotBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class TimeSlotEditTest {
    private lateinit var app: DingDingHelperApp
    private val dao get() = app.database.timeSlotDao()
    private fun slots() = runBlocking { dao.getAllTimeSlots().first() }

    @After
    fun forget() = resetAppSingletons()

    /**
     * The intent sets the mode: a plain one creates a slot, while the one MainActivity starts for
     * a row edits that slot.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(TimeSlotEditActivity::class.java, intent).setup().get()

    private fun TimeSlotEditActivity.pickTime(hour: Int, minute: Int) {
        binding.timeText.performClick()
        // The picker is a dialog fragment shown asynchronously, and only once it is resumed does
        // it have the view whose OK button is clicked below.
        awaitMain { supportFragmentManager.findFragmentByTag("time_picker")?.isResumed == true }
        val picker = supportFragmentManager.findFragmentByTag("time_picker") as MaterialTimePicker
        picker.hour = hour
        picker.minute = minute
        picker.requireView().findViewById<Button>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
    }

    @Test
    fun newSlotSavesShowsInTheListAndReopensForUpdate() {
        app = freshApp()
        val editing = Robolectric.buildActivity(TimeSlotEditActivity::class.java, Intent(app, TimeSlotEditActivity::class.java)).setup()
        val edit = editing.get()
        edit.pickTime(8, 45)
        edit.binding.randomSlider.value = 10f
        edit.binding.workdaysButton.performClick()
        edit.binding.remarkInput.setText("上班")
        edit.binding.saveButton.performClick()
        assertEquals(app.getString(R.string.reminder_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)
        // After destroy the save must still complete, which the wait below checks.
        editing.destroy() // as the system does after finish(): the save and the reschedule go on
        // A missing next-trigger time counts as 0, so the wait holds only once a reschedule has
        // stored a positive time.
        awaitMain { slots().size == 1 && runBlocking { app.dataStore.data.first()[SettingsStore.nextTriggerTimeKey] ?: 0L } > 0L }
        val id = slots().single().id

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { main.binding.timeSlotList.childCount == 1 }
        val row = ItemTimeSlotBinding(main.binding.timeSlotList.getChildAt(0))
        assertEquals(listOf("08:45 + 0~10分钟", "工作日", "上班"), row.texts())

        row.root.performClick()
        val reopened = open(shadowOf(main).nextStartedActivity)
        awaitMain { reopened.binding.timeText.text == "08:45" }
        assertEquals(10f, reopened.binding.randomSlider.value)
        // Chip i stands for bit i of weekDays. Workdays is 62, bits 1 to 5, so chips 0 and 6 stay
        // unchecked.
        assertEquals(listOf(false, true, true, true, true, true, false), reopened.binding.dayChips.map { it.isChecked })
        assertEquals("上班", reopened.binding.remarkInput.text.toString())
        reopened.pickTime(9, 30)
        reopened.binding.weekendButton.performClick()
        reopened.binding.saveButton.performClick()
        // 9:30 is 9 × 60 + 30 = 570 minutes.
        awaitMain { slots().single().triggerMinutes == 570 }
        // The same id proves an update rather than a new row. 65 sets bits 0 and 6, the two chips
        // the weekend button leaves checked.
        assertEquals(listOf(id to 65), slots().map { it.id to it.weekDays })
    }

    @Test
    fun saveWithNoDayShowsTheMessageAndWritesNothing() {
        app = freshApp()
        val edit = open(Intent(app, TimeSlotEditActivity::class.java))
        edit.binding.dayChips.filter { it.isChecked }.forEach { it.performClick() }
        // Unchecking every checked chip leaves the mask at 0.
        assertEquals(0, edit.daysMask)
        edit.binding.saveButton.performClick()
        assertEquals(app.getString(R.string.select_at_least_one_day), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        // A short pause gives any background write time to land before checking that nothing was
        // stored.
        Thread.sleep(200)
        assertTrue(slots().isEmpty())
    }
}
