/*
 * Stores the picked time as minutes since midnight, so 8:30 gives 8 × 60 + 30 = 510, then redraws
 * the edit screen's labels.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.TimeSlotEditActivity

/** Takes the picked hour and minute as the slot's time of day; [kind] 2 is the slot time. */
class TimePickedHandler(
    private val activity: TimeSlotEditActivity,
    private val kind: Int
) : (Int, Int) -> Unit {
    override fun invoke(hour: Int, minute: Int) {
        activity.minutesOfDay = hour * 60 + minute
        activity.refreshLabels()
    }
}
