/*
 * Feeds each of the view model's today counts to LogTodayCountUpdater, suspending until the
 * calling coroutine is cancelled.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.LogActivity
import kotlinx.coroutines.flow.collectLatest

/**
 * Keeps the today count text current; a new value cancels an unfinished update.
 */
class LogTodayCountCollector(private val activity: LogActivity) {
    suspend operator fun invoke() {
        val viewModel = activity.viewModel
        viewModel.todayCount.collectLatest(LogTodayCountUpdater(activity))
    }
}
