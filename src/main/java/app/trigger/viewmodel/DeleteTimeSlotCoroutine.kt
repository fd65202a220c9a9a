/*
 * Suspending helper that deletes one time slot through the MainViewModel's repository.
 */
package app.trigger.viewmodel

import com.zentalin.dingdinghelper.ui.viewmodel.MainViewModel
import com.zentalin.dingdinghelper.data.entity.TimeSlot

internal suspend fun DeleteTimeSlotCoroutine(viewModel: MainViewModel, slot: TimeSlot) {
	viewModel.repository.delete(slot)
}
