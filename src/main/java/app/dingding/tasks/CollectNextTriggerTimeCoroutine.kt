/*
 * Keeps the main screen's next trigger time in step with the view model while the calling
 * coroutine runs.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectNextTriggerTimeCoroutine(activity: MainActivity) {
	// Suspends until cancelled; only the newest trigger time reaches the UI.
	activity.viewModel.nextTriggerTime.collectLatest { activity.updateNextTriggerUi(it) }
}
