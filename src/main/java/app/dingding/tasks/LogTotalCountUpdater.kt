/*
 * Writes the total log count into the summary text through the log_total_count format string, once
 * per new value.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.LogActivity

/** Shows the total number of logs. */
class LogTotalCountUpdater(private val activity: LogActivity) : suspend (Int) -> Unit {
    override suspend fun invoke(count: Int) {
        activity.binding.summaryText.text = activity.getString(R.string.log_total_count, count)
    }
}
