/*
 * Mirrors the view model's enabled state onto the main screen until the calling coroutine is
 * cancelled.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectEnabledStateCoroutine(activity: MainActivity) {
	// collectLatest drops a stale update if the enabled state changes again.
	activity.viewModel.isEnabled.collectLatest { activity.updateEnabledUi(it) }
}
