/*
 * Handles clicks on the time slot edit screen, with kind choosing the action. Kind 0 opens a
 * 24-hour time picker set to the stored minutes of day, and kinds 1 to 3 apply the weekday,
 * weekend or everyday preset to the day mask and refresh the chips. Any other kind saves: it
 * builds a TimeSlot from the activity's fields, updates or inserts it through the view model in
 * the application scope, reloads alarm schedules, and closes the screen.
 */
package app.dingding.tasks

import android.view.View
import android.widget.Toast
import app.dingding.ui.TimePickerPositiveListener
import app.trigger.viewmodel.InsertTimeSlotCoroutine
import app.trigger.viewmodel.UpdateTimeSlotCoroutine
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.ui.TimeSlotEditActivity
import kotlinx.coroutines.launch

class TimeSlotClickListener(
    private val activity: TimeSlotEditActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val minutes = activity.minutesOfDay
                val onTimePicked = TimePickedHandler(activity, 2)
                // Splits minutes of day into hour and minute, so 510 gives hour 8 and minute 30.
                val hour = minutes / 60
                val minute = minutes % 60
                val picker = MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(hour)
                    .setMinute(minute)
                    .setTitleText(activity.getString(2131820839))
                    .build()
                picker.addOnPositiveButtonClickListener(TimePickerPositiveListener(2, onTimePicked, picker))
                picker.show(activity.supportFragmentManager, "time_picker")
            }
            1 -> {
                activity.daysMask = TimeSlot.MASK_WEEKDAYS
                activity.syncDayChips()
            }
            2 -> {
                activity.daysMask = TimeSlot.MASK_WEEKEND
                activity.syncDayChips()
            }
            3 -> {
                activity.daysMask = TimeSlot.MASK_EVERYDAY
                activity.syncDayChips()
            }
            else -> {
                // A mask of 0 means no day is chosen, so the save stops here and the screen stays
                // open.
                if (activity.daysMask == 0) {
                    Toast.makeText(activity, R.string.select_at_least_one_day, Toast.LENGTH_SHORT).show()
                    return
                }
                // The remark is trimmed, so a remark of only spaces is saved as empty.
                val title = activity.binding.remarkInput.text.toString().trim()
                // Every save marks the slot enabled, including an update of a slot that was
                // disabled before.
                val slot = TimeSlot(
                    id = activity.timeSlotId,
                    triggerMinutes = activity.minutesOfDay,
                    randomMinutes = activity.randomMinutes,
                    isEnabled = true,
                    weekDays = activity.daysMask,
                    remark = title
                )

                // An id above 0 means the slot already exists and is updated, while an id of 0 or
                // less inserts a new slot.
                if (activity.timeSlotId > 0) {
                    val viewModel = activity.viewModel
                    (activity.application as DingDingHelperApp).scope.launch {
                        UpdateTimeSlotCoroutine(viewModel, slot)
                        AlarmScheduleLoader(activity).load()
                    }
                } else {
                    val viewModel = activity.viewModel
                    (activity.application as DingDingHelperApp).scope.launch {
                        InsertTimeSlotCoroutine(viewModel, slot)
                        AlarmScheduleLoader(activity).load()
                    }
                }

                // The reschedule above runs after the write, so it sees the saved slot; both run in
                // the application's scope, which finish() does not cancel.
                Toast.makeText(activity, R.string.reminder_saved, Toast.LENGTH_SHORT).show()
                // The toast and finish run at once, because launch returns before the write and
                // the reload complete.
                activity.finish()
            }
        }
    }
}
