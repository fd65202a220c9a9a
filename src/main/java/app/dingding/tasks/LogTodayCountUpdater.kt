/*
 * Formats the count into the log_today_success string, where 3 fills its placeholder, and writes
 * it to the status text.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.LogActivity

/** Shows today's success count. */
class LogTodayCountUpdater(private val activity: LogActivity) : suspend (Int) -> Unit {
    override suspend fun invoke(count: Int) {
        activity.binding.statusText.text = activity.getString(R.string.log_today_success, count)
    }
}
