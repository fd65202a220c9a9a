package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.TimeSlotEditActivity

// edit 模式：从数据库加载时间段数据到 UI
class TimeSlotEditLoader(
    private val activity: TimeSlotEditActivity
) {
    suspend fun load() {
        activity.viewModel.repository.dao.getTimeSlotById(activity.timeSlotId)?.let { slot ->
            activity.minutesOfDay = slot.triggerMinutes
            activity.randomMinutes = slot.randomMinutes
            activity.daysMask = slot.weekDays
            activity.binding.remarkInput.setText(slot.remark)
            activity.binding.randomSlider.value = activity.randomMinutes.toFloat()
            activity.refreshLabels()
            activity.syncDayChips()
        }
    }
}
