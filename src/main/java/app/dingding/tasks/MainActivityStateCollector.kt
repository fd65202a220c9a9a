/*
 * Sends the view model's recent logs to the log adapter, each shown as a bracketed time followed
 * by its message.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.collectLatest

suspend fun MainActivityStateCollector(activity: MainActivity) {
        activity.viewModel.recentLogs.collectLatest { logs ->
            activity.logAdapter.submitList(logs.map { "[${it.getFormattedTime()}] ${it.message}" })
        }
}
