package app.dingding.tasks

import androidx.lifecycle.viewModelScope
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.launch

class TimeSlotToggleHandler(
    private val activity: MainActivity
) : (TimeSlot, Boolean) -> Unit {
    override fun invoke(slot: TimeSlot, enabled: Boolean) {
        val viewModel = activity.viewModel
        val id = slot.id
        // The reschedule runs once the new state is stored, so it reads it.
        viewModel.viewModelScope.launch {
            viewModel.repository.updateEnabled(id, enabled)
            activity.rescheduleAlarms()
        }
    }
}
