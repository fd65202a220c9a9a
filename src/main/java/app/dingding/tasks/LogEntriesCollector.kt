/*
 * Feeds the view model's logs flow to a LogListUpdater, and collectLatest cancels an unfinished
 * update when newer logs arrive.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.LogActivity
import kotlinx.coroutines.flow.collectLatest

class LogEntriesCollector(private val activity: LogActivity) {
    suspend operator fun invoke() {
        val viewModel = activity.viewModel
        viewModel.logs.collectLatest(LogListUpdater(activity))
    }
}
