/*
 * Forwards each new list of time slots from the view model to the main screen until cancelled.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectTimeSlotsCoroutine(activity: MainActivity) {
	// collectLatest cancels an unfinished UI update when a newer slot list arrives.
	activity.viewModel.timeSlots.collectLatest { activity.updateTimeSlotsUi(it) }
}
