/*
 * Collects the view model's total log count and passes every value to LogTotalCountUpdater while
 * the calling coroutine runs.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.LogActivity
import kotlinx.coroutines.flow.collectLatest

/**
 * Keeps the total count text current; a new value cancels an unfinished update.
 */
class LogTotalCountCollector(private val activity: LogActivity) {
    suspend operator fun invoke() {
        val viewModel = activity.viewModel
        viewModel.totalCount.collectLatest(LogTotalCountUpdater(activity))
    }
}
