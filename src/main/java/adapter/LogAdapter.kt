/*
 * Shows trigger logs in a RecyclerView. submitList swaps in a whole new list, and one
 * LogItemFactory makes and fills every row, so all rows share its single view type.
 */
package adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentalin.dingdinghelper.data.entity.TriggerLog

/** The log screen's list; rows come from the factory. */
class LogAdapter(private val factory: LogItemFactory) : RecyclerView.Adapter<LogAdapter.Holder>() {
    /**
     * Starts empty, so nothing shows until the first submitList.
     */
    private var logs: List<TriggerLog> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<TriggerLog>) {
        logs = list
        // No diff between the old and new lists is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = logs.size

    override fun getItemViewType(position: Int): Int = factory.viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(factory.create(parent))

    override fun onBindViewHolder(holder: Holder, position: Int) = factory.bind(holder.itemView, logs[position])

    class Holder(row: View) : RecyclerView.ViewHolder(row)
}
