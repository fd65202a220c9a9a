/*
 * Inflates the log row layout and fills its three text views from one TriggerLog. The adapter
 * calls create once per new holder and bind for every position it shows.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.entity.TriggerLog

/** Makes and fills the log rows (item_log) of the given view type: time, status coloured by success, message. */
class LogItemFactory(val viewType: Int) {
    fun create(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_log, parent, false)

    fun bind(row: View, log: TriggerLog) {
        row.findViewById<TextView>(R.id.log_time).text = log.getFormattedTime()
        val status = row.findViewById<TextView>(R.id.log_status)
        status.text = log.getStatusText()
        // The colour is set on every bind, so a recycled row never keeps the previous log's
        // colour.
        status.setTextColor(row.context.getColor(if (log.isSuccess()) R.color.status_success else R.color.status_error))
        row.findViewById<TextView>(R.id.log_message).text = log.message
    }
}
