/*
 * Tests LogActivity's list, counters and menu actions against the log table, plus how the two log
 * view models remove rows older than the stored retention days. The database is filled before the
 * activity starts, and the screen then updates from it, so every check on the screen waits with
 * awaitMain.
 */
package com.zentalin.dingdinghelper.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.trigger.viewmodel.TriggerViewModel
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.resetAppSingletons
import com.zentalin.dingdinghelper.ui.viewmodel.LogViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LogScreenTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance(app).triggerLogDao()

    @After
    fun reset() = resetAppSingletons()

    /**
     * Counts whole 24-hour spans back from now, not calendar days. For example, daysAgo(8) is 8 ×
     * 86,400,000 ms earlier.
     */
    private fun daysAgo(days: Int) = System.currentTimeMillis() - days * 86_400_000L

    private fun insert(vararg logs: TriggerLog) = runBlocking { logs.forEach { dao.insert(it) } }

    @Test
    fun listCountsDeleteOldAndClear() {
        val now = System.currentTimeMillis()
        // Two rows are from today, one is eight days old and failed, and one is forty days old. A
        // row with no status counts as a success, as the counters and the first row show.
        insert(
            TriggerLog(timeSlotId = null, triggerTime = daysAgo(40), message = "old"),
            TriggerLog(timeSlotId = null, triggerTime = daysAgo(8), status = TriggerLog.STATUS_FAILED, message = "no confirmation"),
            TriggerLog(timeSlotId = null, triggerTime = now - 1000, message = "morning"),
            TriggerLog(timeSlotId = null, triggerTime = now, message = "evening")
        )
        val activity = Robolectric.buildActivity(LogActivity::class.java, Intent(app, LogActivity::class.java)).setup().get()
        val b = activity.binding
        // Measures and lays out the list by hand at 1080 by 4000 px so the RecyclerView creates a
        // child view for each row to read.
        fun rows(): List<View> {
            b.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            b.recyclerView.layout(0, 0, 1080, 4000)
            return (0 until b.recyclerView.childCount).map { b.recyclerView.getChildAt(it) }
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

        awaitMain { rows().size == 4 && b.summaryText.text.contains("4") }
        // Only today's two successful rows count; the failure from eight days ago does not.
        assertEquals("今日成功：2 次", b.statusText.text.toString())
        assertEquals("总记录：4 条", b.summaryText.text.toString())
        assertEquals(View.GONE, b.emptyText.visibility)
        // Rows are shown newest first by triggerTime.
        assertEquals(listOf("evening", "morning", "no confirmation", "old"), rows().map { it.text(R.id.log_message) })
        val failed = rows()[2].findViewById<TextView>(R.id.log_status)
        assertEquals("失败", failed.text.toString())
        assertEquals(app.getColor(R.color.status_error), failed.currentTextColor)
        assertEquals("成功", rows()[0].text(R.id.log_status))
        assertEquals(app.getColor(R.color.status_success), rows()[0].findViewById<TextView>(R.id.log_status).currentTextColor)
        // Formats a new log with the same time, so the row must match whatever pattern
        // getFormattedTime uses.
        assertEquals(TriggerLog(timeSlotId = null, triggerTime = now).getFormattedTime(), rows()[0].text(R.id.log_time))

        val menu = b.toolbar.menu
        // Waits until the toolbar menu has been inflated, since the clear item is missing before
        // that.
        awaitMain { menu.findItem(R.id.action_clear) != null }
        // The retention in effect removes the forty-day row but keeps the eight-day one.
        menu.performIdentifierAction(R.id.action_delete_old, 0)
        awaitMain { rows().size == 3 && b.summaryText.text.toString() == "总记录：3 条" }
        assertEquals(listOf("evening", "morning", "no confirmation"), rows().map { it.text(R.id.log_message) })

        menu.performIdentifierAction(R.id.action_clear, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.confirm_clear_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Idling 200 ms with the dialog open shows that nothing is cleared before the positive
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(3, runBlocking { dao.getCount() })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { rows().isEmpty() && b.emptyText.visibility == View.VISIBLE && b.summaryText.text.toString() == "总记录：0 条" }
        assertEquals("今日成功：0 次", b.statusText.text.toString())
        assertEquals(0, runBlocking { dao.getCount() })
    }

    @Test
    fun deleteOldKeepsTheStoredRetentionDays() {
        // The rows are eight and six days old, on either side of a seven-day limit.
        insert(
            TriggerLog(timeSlotId = null, triggerTime = daysAgo(8), message = "eight"),
            TriggerLog(timeSlotId = null, triggerTime = daysAgo(6), message = "six")
        )
        runBlocking { PreferencesManager.getInstance(app).setLogRetentionDays(7) }
        // With seven days set, deleteOldLogs must remove only the eight-day row.
        TriggerViewModel(app).deleteOldLogs()
        awaitMain { runBlocking { dao.getCount() } == 1 }
        assertEquals("six", runBlocking { dao.getAllLogs().first() }.single().message)
        // the other log model reads the same setting
        runBlocking { PreferencesManager.getInstance(app).setLogRetentionDays(5) }
        LogViewModel(app).cleanOldLogs()
        // Five days is less than the six-day row's age, so the count falls to 0.
        awaitMain { runBlocking { dao.getCount() } == 0 }
    }
}
