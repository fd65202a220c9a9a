/*
 * Receives each new log list for the log screen and hands it to the adapter. Exactly one of the
 * empty text and the list is visible: an empty list hides the RecyclerView and shows the text.
 */
package app.dingding.tasks

import android.view.View
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.ui.LogActivity

/** Puts the log list on the screen, or the empty text when there is none. */
class LogListUpdater(private val activity: LogActivity) : suspend (List<TriggerLog>) -> Unit {
    override suspend fun invoke(logs: List<TriggerLog>) {
        activity.adapter.submitList(logs)
        activity.binding.emptyText.visibility = if (logs.isEmpty()) View.VISIBLE else View.GONE
        activity.binding.recyclerView.visibility = if (logs.isEmpty()) View.GONE else View.VISIBLE
    }
}
